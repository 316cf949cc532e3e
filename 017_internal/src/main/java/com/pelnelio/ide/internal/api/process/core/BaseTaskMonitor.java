/*
 * Keeps the attached stream monitors in a listener list and holds the cancel and completion flags
 * for subclasses.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.ListenerList;

public abstract class BaseTaskMonitor implements ITaskMonitor {

	protected ListenerList<ITaskStreamMonitor> listeners;	

	public boolean fCanceled;
	protected boolean isCompleted;

	public BaseTaskMonitor() {
		this.listeners = new ListenerList<ITaskStreamMonitor>();		
	}

	@Override
	public IProcessStreamMonitor[] getMonitors() {
		Object[] arr = listeners.toArray();
		IProcessStreamMonitor[] sarr = new IProcessStreamMonitor[arr.length];
		// The copy into a typed array holds only when every attached listener is an
		// IProcessStreamMonitor; any other type makes arraycopy throw ArrayStoreException.
		System.arraycopy(arr, 0, sarr, 0, arr.length);
		return sarr;
	}

	@Override
	public void addMonitor(ITaskStreamMonitor listener) {
		listeners.add(listener);
		// The listener is told its owner only after it is in the list.
		listener.monitorAttached(this);
	}

	@Override
	public synchronized boolean wasCanceled() {
		return this.fCanceled;
	}
}
