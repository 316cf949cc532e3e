/*
 * Delegates every IProcessLauncher call unchanged to the launcher given at construction, so a
 * subclass can override single methods and keep the rest.
 */
package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A process launcher that wraps another process launcher, as created by
 * the {@link WrappedProcessLauncherFactory}.
 */
public class WrappedProcessLauncher implements IProcessLauncher {
	
	/**
	 * Set once at construction; every method forwards to it.
	 */
	protected final IProcessLauncher wrapped;

	public WrappedProcessLauncher(IProcessLauncher wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ProcessLauncherParameters getLaunchParameters() {
		return wrapped.getLaunchParameters();
	}

	@Override
	public IProcessMonitor createProcess(IProgressMonitor monitor) throws CoreException {
		return wrapped.createProcess(monitor);
	}

	@Override
	public void queueProcessStreamMonitor(IProcessStreamMonitor monitor) {
		// Goes to the wrapped launcher, the same object createProcess delegates to, so queued
		// monitors and created processes share one launcher.
		wrapped.queueProcessStreamMonitor(monitor);
	}
}
