package com.pelnelio.ide.internal.api.process.core;

/**
 * Every callback is a no-op, so subclasses override only the ones they need.
 */
public abstract class BaseTaskStreamMonitor implements ITaskStreamMonitor {
		
	/**
	 * Null until monitorAttached has been called.
	 */
	protected ITaskMonitor procMonitor;

	public BaseTaskStreamMonitor() {
	}

	/*
	 * Does nothing by default
	 */
	@Override
	public void handleException(Throwable e) {
	}

	@Override
	public void taskStarted() {
	}

	@Override
	public void taskStopped() {
	}
	
	/*
	 * Stores the task monitor this stream monitor was attached to.
	 */
	@Override
	public void monitorAttached(ITaskMonitor monitor) {
		this.procMonitor = monitor;
	}	
}
