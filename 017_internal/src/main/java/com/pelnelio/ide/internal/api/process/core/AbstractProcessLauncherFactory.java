/*
 * Makes sure every launch has an environment modifier block before a subclass builds the launcher.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.EnvironmentModifierBlock;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;

public abstract class AbstractProcessLauncherFactory implements IProcessLauncherFactory {

	/*
	 * Abstract methods required for the factory to instantiate the correct
	 * launchers.
	 */
	abstract protected IProcessLauncher doCreateProcessLauncher(ProcessLauncherParameters params);

	public IProcessLauncher createProcessLauncher(ProcessLauncherParameters params) {
		// The block is written into the caller's params object itself, and only when it has none,
		// so an existing block is kept.
		if (params.getEnvironmentModifierBlock() == null)
			params.setEnvironmentModifierBlock(getDefaultEnvironmentModifierBlock());				

		return doCreateProcessLauncher(params);
	}

	public IEnvironmentModifierBlock getDefaultEnvironmentModifierBlock() {
		return new EnvironmentModifierBlock();
	}
}
