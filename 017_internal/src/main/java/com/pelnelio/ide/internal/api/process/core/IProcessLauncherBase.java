package com.pelnelio.ide.internal.api.process.core;

/**
 * The common root of the normal, detached and admin launchers, sharing only the launch parameters.
 */
public interface IProcessLauncherBase {
	
	/**
	 * @return the parameters used to configure the launch
	 */
	ProcessLauncherParameters getLaunchParameters();
}
