/*
 * Starts a command on Windows as a separate process that is not tracked afterwards, returning only
 * its process id. createDetachedProcess runs the base-class launch steps and joins the encoded
 * command line into one quoted string. It passes that string and the working directory to
 * createWindowsProcess, which calls CreateProcess and closes the handles it gets back.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.process.core.AbstractProcessLauncherBase;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.IDetachedProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Win32DetachedProcessLauncher extends AbstractProcessLauncherBase implements IDetachedProcessLauncher {

	public Win32DetachedProcessLauncher(ProcessLauncherParameters params) {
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
	public int createDetachedProcess(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		setupForLaunch();
		ProcessLauncherParameters encodedParameters = encodeLaunchParameters(params);

		dumpLaunchInfo(encodedParameters);

		// setup process
		// Entries are quoted the way the C runtime splits them again:
		// [C:\My Tools\tool.exe, -v] gives: "C:\My Tools\tool.exe" -v
		String args = CommandLineArguments.toCommandLine(encodedParameters.getCommandLine());

		String wdir = params.getWorkingDirectory() == null ? null : params.getWorkingDirectory().toString();

		return createWindowsProcess(wdir, args, monitor);
	}

	protected int createWindowsProcess(String workingDir, String args, IProgressMonitor monitor) throws CoreException {

		WinBase.STARTUPINFO startup = new WinBase.STARTUPINFO();
		WinBase.PROCESS_INFORMATION.ByReference processInfo = new WinBase.PROCESS_INFORMATION.ByReference();

		// With a null application name, CreateProcess takes the executable from the first token of
		// args. Handles are not inherited, and CREATE_DEFAULT_ERROR_MODE gives the child the
		// default error mode instead of this process's mode.
		boolean success = Kernel32.INSTANCE.CreateProcess(null, args, null, null, false, new WinDef.DWORD(WinBase.CREATE_DEFAULT_ERROR_MODE),
				null, workingDir, startup, processInfo);
		if (success) {
			// The id must be read while hProcess is still open. Closing both handles afterwards
			// keeps no link to the child, which runs on independently.
			int processId = Kernel32.INSTANCE.GetProcessId(processInfo.hProcess);

			Kernel32.INSTANCE.CloseHandle(processInfo.hProcess);
			Kernel32.INSTANCE.CloseHandle(processInfo.hThread);
			return processId;
		} else {
			// The message carries the numeric GetLastError code rather than formatted text.
			throw Activator.reporter.newCoreException(MessageFormat.format("Process creation failed, error: {0}", Kernel32.INSTANCE.GetLastError()));
		}
	}
}
