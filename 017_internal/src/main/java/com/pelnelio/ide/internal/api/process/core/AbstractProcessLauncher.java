/*
 * Creates a blocking process from the launch parameters and wraps it in a process monitor that
 * also receives any stream monitors queued earlier. createProcess runs setupForLaunch, passes the
 * parameters through encodeLaunchParameters, traces them unless they are silent, and then asks the
 * subclass's doCreateProcess for the Process. Cancellation and interruption become a CoreException
 * with cancel status, a CoreException passes through unchanged, and any other failure is wrapped
 * with the command line in its message. A stream monitor must be queued before createProcess runs
 * in order to be attached.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.process.core.Activator;
import com.pelnelio.ide.internal.process.core.ProcessMonitor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Abstract base class for normal blocking processes.
 */
public abstract class AbstractProcessLauncher extends AbstractProcessLauncherBase
				                                  implements IProcessLauncher {

	/**
	 * Created on the first queue call, so it stays null when nothing was queued; createProcess
	 * checks for null rather than for an empty list.
	 */
	private List<IProcessStreamMonitor> queuedMonitors;

	public AbstractProcessLauncher(ProcessLauncherParameters params) {
		super(params);
		queuedMonitors = null;
	}

	abstract protected Process
	    doCreateProcess(ProcessLauncherParameters params, 
			            IProgressMonitor monitor)
			
			            throws Exception;

	public IProcessMonitor createProcess(IProgressMonitor monitor) throws CoreException {

		Process process = null;

		if (monitor == null)
			monitor = new NullProgressMonitor();

		try {
			setupForLaunch();

			// The encoded parameters go to the trace and to the subclass, but the failure message
			// below formats the unencoded command line from params.
			ProcessLauncherParameters encodedParams = encodeLaunchParameters(params);
			dumpLaunchInfo(encodedParams);

			process = doCreateProcess(encodedParams, monitor);
		}
		catch (OperationCanceledException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		catch (CoreException e) {
			throw e;
		}
		catch (InterruptedException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		catch (Exception e) {
			throw Activator.reporter.newCoreException(MessageFormat.format("Failed to create process: ''{0}''",
					                             CommandLineArguments.toString(params.getCommandLine())),
					                  e);
		}

		IProcessMonitor procMonitor = new ProcessMonitor(process);

		// Attach all monitors queued before the process was created
		if (queuedMonitors != null) {
			// Queued monitors are attached in queue order; one queued after this loop still lands
			// in the list but is not attached to this process monitor.
			for (ITaskStreamMonitor qs: queuedMonitors) 
				procMonitor.addMonitor(qs);
			return procMonitor;
		}
		else
			return procMonitor;	
	}
	
	@Override
	public final synchronized void queueProcessStreamMonitor(IProcessStreamMonitor monitor) {
		if (queuedMonitors == null)
			queuedMonitors = new ArrayList<IProcessStreamMonitor>();
		queuedMonitors.add(monitor);
	}	
}
