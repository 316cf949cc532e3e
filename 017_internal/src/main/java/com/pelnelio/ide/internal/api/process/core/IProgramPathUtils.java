package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;
import com.pelnelio.ide.internal.process.core.ProgramPathUtils;

import org.eclipse.core.runtime.IPath;

public interface IProgramPathUtils {

	/**
	 * One shared ProgramPathUtils serves every caller through this constant, created when the
	 * interface is initialized.
	 */
	IProgramPathUtils INSTANCE = new ProgramPathUtils();

	IPath findProgramOnPath(String program);

	String canonicalizeExecutableName(String executableName);

	/**
	 * Returns the runtime value of the given environment variable based on the
	 * current launch information.
	 * 
	 * @param name
	 *            Environment variable name
	 * @return runtime value of the variable, or <code>null</code>
	 */
	String getRuntimeEnvironmentVariable(IEnvironmentModifierBlock environmentBlock, String name);

	/**
	 * Adjusts the launch parameters
	 * 
	 * @param launcherFactory
	 *            Launcher factory used to retrieve the environment
	 * @param params
	 *            Launcher parameters to which pathToAdd will be adjusted
	 * @param pathToAdd
	 *            Path to add, for instance /opt/myapp/bin
	 */
	void adjustLaunchParametersForPath(IProcessLauncherFactory launcherFactory,
			                           ProcessLauncherParameters params, 
			                           String pathToAdd);

	/**
	 * Adds the given path to the program search path
	 * 
	 * @param environmentBlock
	 *            Environment modifier block
	 * @param pathToAdd
	 *            Path to add, for instance /opt/myapp/bin
	 */
	void addToPath(IEnvironmentModifierBlock environmentBlock, 
			       String pathToAdd,
			       boolean fPrepend);

	/**
	 * Adds the given path to the shared library path
	 * 
	 * @param environmentBlock
	 *            Environment modifier block
	 * @param targetLibraryPath
	 *            Path to add, for instance /opt/myapp/lib
	 */
	void addToSharedLibraryPath(IEnvironmentModifierBlock environmentBlock, 
			                    String targetLibraryPath,
			                    boolean fPrepend);
}
