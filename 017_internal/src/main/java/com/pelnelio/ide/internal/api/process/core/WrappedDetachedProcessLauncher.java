package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A class that wraps the provided {@link IDetachedProcessLauncher}.
 * All access is passed forth to the wrapped class directly.
 */
public class WrappedDetachedProcessLauncher implements IDetachedProcessLauncher {

	/**
	 * Stored without a null check, so a null launcher fails on the first forwarded call.
	 * Subclasses can override methods and still reach the original here.
	 */
	protected final IDetachedProcessLauncher wrapped;

	public WrappedDetachedProcessLauncher(IDetachedProcessLauncher wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ProcessLauncherParameters getLaunchParameters() {
		return wrapped.getLaunchParameters();
	}

	@Override
	public int createDetachedProcess(IProgressMonitor monitor) throws CoreException {
		return wrapped.createDetachedProcess(monitor);
	}

}
