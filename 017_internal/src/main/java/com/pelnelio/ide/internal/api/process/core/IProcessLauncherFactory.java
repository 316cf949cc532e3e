/*
 * Hands out blocking, detached and admin launchers from one parameter set, plus the default
 * environment block that the abstract factory fills in when the parameters carry none.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;

import org.eclipse.core.runtime.CoreException;

public interface IProcessLauncherFactory {

	IEnvironmentModifierBlock getDefaultEnvironmentModifierBlock();

	IProcessLauncher createProcessLauncher(ProcessLauncherParameters params);

	IDetachedProcessLauncher createDetachedProcessLauncher(ProcessLauncherParameters params);

	IAdminProcessLauncher createAdminProcessLauncher(ProcessLauncherParameters params) throws CoreException;		
}
