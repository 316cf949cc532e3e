package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This is a progress monitor that causes cancel requests
 * after the expiry of a certain amount of time since
 * construction or the last call to beginTask.
 * <p>
 * This monitor has the side effect of setting itself
 * canceled when the delegate is canceled.
 */
public class TimeoutProgressMonitor extends NullProgressMonitor {
	private int maxTime;
	private IProgressMonitor delegateMonitor;
	private long deadLine;

	public TimeoutProgressMonitor(int maxTime) {
		this(maxTime, null);
	}
	
	/**
	 * Ctor
	 * @param maxTime is the number of milliseconds before asking for cancel
	 * @param delegate a delegate monitor, or <code>null</code>
	 */
	public TimeoutProgressMonitor(int maxTime, IProgressMonitor delegate) {
		super();
		this.maxTime = maxTime;
		delegateMonitor = (delegate != null) ? delegate : new NullProgressMonitor();
		// The window starts at construction. With maxTime 5000 and construction at clock 1000,
		// cancel is requested once the clock passes 6000.
		deadLine = System.currentTimeMillis()+maxTime;
	}
	
	@Override
	public void setCanceled(boolean value) {
		super.setCanceled(value);
		// Cancel state, including one caused by the timeout, is pushed to the delegate as well.
		delegateMonitor.setCanceled(value);
	}
	
	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, totalWork);
		delegateMonitor.beginTask(name, totalWork);
		// Each new task restarts the full window.
		deadLine = System.currentTimeMillis() + maxTime;
	}
	
	@Override
	public void worked(int work) {
		super.worked(work);
		delegateMonitor.worked(work);
		// A cancel on the delegate is copied into this monitor.
		if (delegateMonitor.isCanceled() || System.currentTimeMillis() > deadLine) {
			setCanceled(true);
		}
	}
	
	@Override
	public void internalWorked(double work) {
		super.internalWorked(work);
		delegateMonitor.internalWorked(work);
		if (delegateMonitor.isCanceled() || System.currentTimeMillis() > deadLine) {
			setCanceled(true);
		}
	}
	
	@Override
	public boolean isCanceled() {
		if (System.currentTimeMillis() > deadLine) {
			setCanceled(true);
		}
		// Past the deadline this stays true even after setCanceled(false), until beginTask moves
		// the deadline forward.
		return super.isCanceled() || delegateMonitor.isCanceled();
	}
}
