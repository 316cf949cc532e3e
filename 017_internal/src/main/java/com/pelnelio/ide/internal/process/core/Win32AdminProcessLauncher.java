/*
 * Launches a command on Windows with elevated rights through the shell's runas verb.
 * createAdminProcess runs the base-class launch steps (setupForLaunch, encodeLaunchParameters,
 * dumpLaunchInfo), then passes a copy of the command line and the working directory to
 * createWindowsProcess. That method fills a SHELLEXECUTEINFO and calls ShellExecuteEx. On success
 * the filled structure is wrapped in an AdminProcess; on failure a CoreException is built by
 * Activator.reporter.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.process.core.AbstractProcessLauncherBase;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.IAdminProcess;
import com.pelnelio.ide.internal.api.process.core.IAdminProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.jna.ShellExtensionLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinUser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Win32AdminProcessLauncher extends AbstractProcessLauncherBase implements IAdminProcessLauncher {

	public Win32AdminProcessLauncher(ProcessLauncherParameters params) {
		super(params);
	}

	@Override
	protected String getLaunchInfoPrefix() {
		return "";
	}

	@Override
	protected void setupForLaunch() throws CoreException {
		// no pre-launch tasks to be done here ATM
	}

	@Override
	public IAdminProcess createAdminProcess(IProgressMonitor monitor, boolean shouldShowUI) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		setupForLaunch();
		ProcessLauncherParameters encodedParameters = encodeLaunchParameters(params);

		dumpLaunchInfo(encodedParameters);

		// setup process
		List<String> commandLine = new ArrayList<String>(params.getCommandLine());

		// A null working directory stays null, so ShellExecuteEx uses the current directory.
		String wdir = params.getWorkingDirectory() == null ? null : params.getWorkingDirectory().toString();

		return createWindowsProcess(wdir, shouldShowUI, commandLine, monitor);
	}

	protected IAdminProcess createWindowsProcess(String workingDir, boolean showUI, List<String> commandLine, IProgressMonitor monitor) throws CoreException {

		// The first entry is the file to launch and the rest become its parameter string. remove
		// changes the list, so the copy made by createAdminProcess leaves the parameters' list
		// intact. An empty list throws IndexOutOfBoundsException here.
		String launchedFile = commandLine.remove(0);
		String input = CommandLineArguments.toCommandLine(commandLine);

		ShellExtensionLibrary.SHELLEXECUTEINFO exec = new ShellExtensionLibrary.SHELLEXECUTEINFO();

		// The runas verb asks Windows for elevation, which can show a UAC consent prompt.
		exec.lpVerb = "runas";
		exec.lpFile = launchedFile;
		exec.lpParameters = input;
		exec.lpDirectory = workingDir;
		if (showUI) {
			exec.nShow = WinUser.SW_SHOW;
		} else {
			exec.nShow = WinUser.SW_HIDE;
		}

		// Leaves the process handle open in exec after the call, so the AdminProcess built from
		// exec can receive it.
		exec.fMask = Shell32.SEE_MASK_NOCLOSEPROCESS;

		boolean success = ShellExtensionLibrary.INSTANCE.ShellExecuteEx(exec);
		if (!success) {
			final String errorMessage = Kernel32Util.formatMessageFromLastErrorCode(Kernel32.INSTANCE.GetLastError());
			throw Activator.reporter.newCoreException(MessageFormat.format("Process creation failed, error: {0}", errorMessage));
		}
		long seErr = Pointer.nativeValue(exec.hInstApp.getPointer());

		// ShellExecuteEx also reports launch errors through hInstApp, so values below 32 are
		// treated as failure even when the call returned true.
		if (seErr < 32) {
			final String errorMessage = Kernel32Util.formatMessageFromLastErrorCode(Kernel32.INSTANCE.GetLastError());
			throw Activator.reporter.newCoreException(MessageFormat.format("Process launching failed, error: {0}", errorMessage));
		}
		return new AdminProcess(exec);
	}

}
