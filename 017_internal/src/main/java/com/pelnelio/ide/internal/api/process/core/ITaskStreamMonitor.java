package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamMonitor;

/*
 * General interface which allows specification of a Task monitor scheme which in turn is
 * sub classed into various varieties that have an implicit start or stop
 * operation.
 */
public interface ITaskStreamMonitor extends IStreamMonitor {
	/**
	 * Called when the monitor is attached to a task monitor.
	 */
	void monitorAttached(ITaskMonitor taskMonitor);
	/**
	 * BaseTaskStreamMonitor leaves both empty.
	 */
	void taskStarted();
	void taskStopped();
}
