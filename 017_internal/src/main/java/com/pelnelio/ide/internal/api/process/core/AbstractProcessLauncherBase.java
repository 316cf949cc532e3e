package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;

public abstract class AbstractProcessLauncherBase implements IProcessLauncherBase {
	
	protected ProcessLauncherParameters params;

	public AbstractProcessLauncherBase(ProcessLauncherParameters params) {
		// Rejecting null keeps params non-null for getLaunchParameters, encoding and trace.
		if (params == null) {
			throw new IllegalArgumentException();
		}
		this.params = params;
	}

	public final ProcessLauncherParameters getLaunchParameters() {
		return params;
	}

	/**
	 * Called at the start of createProcess. A CoreException thrown here reaches the caller
	 * unwrapped.
	 */
	abstract protected void setupForLaunch() throws CoreException;

	/**
	 * Returns an encoded set of launch parameters as required by the target
	 * platform.  This allows subclasses to transform the parameters for
	 * particular launch scenarios.  The default behavior is to return
	 * the unencoded parameters.
	 */
	public ProcessLauncherParameters encodeLaunchParameters(ProcessLauncherParameters params) {
		return params;
	}

	/**
	 * The prefix is handed to the parameters' dump when launch trace is formatted.
	 */
	protected abstract String getLaunchInfoPrefix();

	/**
	 * Format the launch parameters for trace. This method does
	 * not dump the information to console.
	 */
	protected String formatLaunchDumpInfo(ProcessLauncherParameters params) {
		return params.dump(getLaunchInfoPrefix()) ;
	}

	/**
	 * Dumps the given launch parameters to console.
	 * Note that silent processes will not result in trace.
	 */
	protected final void dumpLaunchInfo(ProcessLauncherParameters params) {
		if (!params.isSilent())
			System.out.print("Launching: " + formatLaunchDumpInfo(params));
	}	
}
