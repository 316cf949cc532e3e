package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A class that wraps the provided {@link IAdminProcessLauncher}.
 * All access is passed forth to the wrapped class directly.
 */
public class WrappedAdminProcessLauncher implements IAdminProcessLauncher {

	/**
	 * Stored without a null check, so a null launcher fails on the first forwarded call.
	 * Subclasses can override single methods and reach the original through this field.
	 */
	protected final IAdminProcessLauncher wrapped;
	
	public WrappedAdminProcessLauncher(IAdminProcessLauncher wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ProcessLauncherParameters getLaunchParameters() {
		return wrapped.getLaunchParameters();
	}

	@Override
	public IAdminProcess createAdminProcess(IProgressMonitor monitor, boolean visibleUI) throws CoreException {
		return wrapped.createAdminProcess(monitor, visibleUI);
	}

}
