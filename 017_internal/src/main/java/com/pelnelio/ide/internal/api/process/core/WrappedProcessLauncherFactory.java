/*
 * Decorates another factory: each create method asks the wrapped factory for a launcher built from
 * the same parameters and returns it inside the matching Wrapped launcher class. The default
 * environment modifier block is passed through unwrapped. Subclasses can change behaviour by
 * overriding single methods here.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;

import org.eclipse.core.runtime.CoreException;

/**
 * Provides a class that wraps the default process launcher classes.
 */
public class WrappedProcessLauncherFactory implements IProcessLauncherFactory {

	protected final IProcessLauncherFactory wrapped;
	
	public WrappedProcessLauncherFactory(IProcessLauncherFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public IEnvironmentModifierBlock getDefaultEnvironmentModifierBlock() {
		return wrapped.getDefaultEnvironmentModifierBlock();
	}

	@Override
	public IProcessLauncher createProcessLauncher(ProcessLauncherParameters aParams) {
		return new WrappedProcessLauncher(wrapped.createProcessLauncher(aParams));
	}

	@Override
	public IDetachedProcessLauncher createDetachedProcessLauncher(ProcessLauncherParameters aParams) {
		return new WrappedDetachedProcessLauncher(wrapped.createDetachedProcessLauncher(aParams));
	}

	@Override
	public IAdminProcessLauncher createAdminProcessLauncher(ProcessLauncherParameters params) throws CoreException {
		// A CoreException from the wrapped factory propagates before any wrapper is built.
		return new WrappedAdminProcessLauncher(wrapped.createAdminProcessLauncher(params));
	}

}
