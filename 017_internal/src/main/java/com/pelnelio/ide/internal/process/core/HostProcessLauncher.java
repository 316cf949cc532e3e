/*
 * Starts a local child process with ProcessBuilder from the launch parameters: the command line,
 * environment edits applied over the inherited environment, and an optional working directory. A
 * launch failure becomes a CoreException that names the command.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.AbstractProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentOperation;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class HostProcessLauncher extends AbstractProcessLauncher {
	public HostProcessLauncher(ProcessLauncherParameters params) {
		super(params);
	}

	@Override
	protected String getLaunchInfoPrefix() {
		return ""; 
	}

	@Override
	protected void setupForLaunch() throws CoreException {
	}

	@Override
	protected Process doCreateProcess(ProcessLauncherParameters params, IProgressMonitor monitor) throws Exception {
		// Element 0 of the command line is the program, and the rest are its arguments.
		ProcessBuilder pb = new ProcessBuilder(params.getCommandLine());
		if (params.getEnvironmentModifierBlock() != null) {
			for (IEnvironmentOperation op : params.getEnvironmentModifierBlock().getOperations()) {
				String key = op.getName();
				// Case is only normalized for the PATH variable; other names are used as given.
				if(HostUtils.isWindows() && key.equalsIgnoreCase("PATH")) {
					// Windows spells the variable "Path".
					key = "Path";
				}
				// A null value removes the variable from the child's environment instead of
				// setting it.
				if (op.getValue() == null) {
					pb.environment().remove(key);
				} else {
					pb.environment().put(key, op.getValue());
				}
			}
		}
		if (params.getWorkingDirectory() != null) {
			// Without a working directory, the child inherits the current process's working
			// directory.
			pb.directory(params.getWorkingDirectory().toFile());
		}
		
		// Keep stderr separate from stdout.
		pb.redirectErrorStream(false);
		
		try {
			return pb.start();
		} catch (IOException e) {
			// The doubled quotes are MessageFormat escaping, so the message shows the command in
			// single quotes.
			throw Activator.reporter.newCoreException(MessageFormat.format("Failed to create process: ''{0}''", CommandLineArguments.toString(params.getCommandLine())), e);
		}		
	}
}
