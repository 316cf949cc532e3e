package com.pelnelio.ide.internal.api.platform.ui.console;

import com.pelnelio.ide.internal.api.process.core.IProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.ITaskMonitor;

import org.eclipse.ui.console.MessageConsole;

/**
 * Line stream monitor writing to an Eclipse message console.
 * <p>
 * A line stream monitor is for passing data a line at a time. This specialization of that
 * also implements IProcessStreamMonitor.
 */
public class ConsoleProcessLineStreamMonitor extends BaseConsoleLineStreamMonitor implements IProcessStreamMonitor {

	public ConsoleProcessLineStreamMonitor(MessageConsole console) {
		super(console);
	}

	@Override
	public void taskStarted() {
	}

	@Override
	public void taskStopped() {
	}

	@Override
	public void processCreated(Process process) {
		// Process start and exit are routed to the task hooks. Those hooks do nothing here, so a
		// subclass can override one pair to cover both.
		taskStarted();
	}

	@Override
	public void processExited(int exitCode) {
		taskStopped();
	}

	/**
	 * Attaching a monitor has no effect here.
	 */
	@Override
	public void monitorAttached(ITaskMonitor procMonitor) {
	}
}
