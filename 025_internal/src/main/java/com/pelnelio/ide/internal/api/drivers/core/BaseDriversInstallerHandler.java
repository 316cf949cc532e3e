/*
 * Runs a driver installer as an administrator process and turns the result into an IStatus.
 * installDrivers gets launch parameters, which by default come from getInstallerLocation.
 * runInstaller launches the process, waits for it and reads its exit code. checkErrorCodes then
 * makes a non-zero exit code an error. Subclasses supply getLabel and getInstallerLocation.
 */
package com.pelnelio.ide.internal.api.drivers.core;

import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IAdminProcess;
import com.pelnelio.ide.internal.api.process.core.IAdminProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.drivers.core.Activator;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public abstract class BaseDriversInstallerHandler implements IDriversInstallerHandlerAdapter {
	
	@Override
	public IStatus installDrivers(IProgressMonitor monitor){
		ProcessLauncherParameters parameters = getInstallParameters();
		IStatus status;
		// Overrides of getInstallParameters may return null; the installer is then not launched,
		// and an error status is returned and logged.
		if (parameters == null){
			status = new Status(IStatus.ERROR, Activator.ID, getLabel() + " : Failed to get installer parameters");
			Activator.reporter.logError("Failed to get " + getLabel() + " driver installer parameters.");
		}
		else {
			status = runInstaller(parameters, monitor);
		}
		return status;
	}
	
	protected ProcessLauncherParameters getInstallParameters() {
		return ProcessLauncherParameters.create(getInstallerLocation().toString());
	}

	public IStatus runInstaller(ProcessLauncherParameters parameters, IProgressMonitor monitor) {
		// If the launch throws, the -1 stays, but the status is already ERROR, so checkErrorCodes
		// keeps the launch-failure message.
		int exitCode = -1;
        // Starts as success; it is replaced only by a launch failure here or by a non-zero exit
        // code in checkErrorCodes.
        IStatus status = new Status(IStatus.OK, Activator.ID, MessageFormat.format("{0} : successfully installed", getLabel()));
		
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		try {
			monitor.setTaskName("Installing " + getLabel());
			monitor.beginTask("Launching " + parameters.getExecutable().toOSString(), IProgressMonitor.UNKNOWN);

			IAdminProcessLauncher launcher = factory.createAdminProcessLauncher(parameters);
			// The monitor is split into 1 unit for launching and 99 for waiting.
			IAdminProcess process = launcher.createAdminProcess(new SubProgressMonitor(monitor, 1), true);
			process.waitForProcess(new SubProgressMonitor(monitor, 99));
			// Cancellation is checked once the wait returns; a canceled run terminates the process
			// before its exit code is read.
			if (monitor.isCanceled()){
				process.terminateProcess();
			}
			exitCode = process.getExitCode();
			process.dispose();
		} catch (CoreException e) {
			Activator.reporter.logError("Failed to launch process", e);
			status = new Status(IStatus.ERROR, Activator.ID, MessageFormat.format("{0} : Failed to launch process", getLabel()));
		}
		finally {
			// Runs on success and on failure, so the monitor is always closed.
			monitor.done();
		}
		return checkErrorCodes(status, exitCode);
	}

	/**
	 * A non-zero exit code turns an OK status into an error; for example, exit code 3 gives "Label
	 * : Failed with error code 3" and logs a warning. An existing ERROR status and exit code 0
	 * both leave the status unchanged. MessageFormat groups digits, so 1603 prints as "1,603" in
	 * many locales.
	 */
	public IStatus checkErrorCodes(IStatus status, int exitCode) {
		if ((exitCode != 0) && (status.getSeverity() != IStatus.ERROR)) {
			status = new Status(IStatus.ERROR, Activator.ID, MessageFormat.format("{0} : Failed with error code {1}", getLabel(), exitCode));
			Activator.reporter.logWarning(MessageFormat.format("Failed to install {0} drivers. Return code = {1}", 
			        getLabel(), exitCode));
		}
		return status;
	}
	
	/**
	 * syncExec runs the dialog on the UI thread, so this can be called from any thread; the caller
	 * blocks until the dialog closes.
	 */
	public static void showErrorDialog(final String message) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(display.getActiveShell(), "Error", message);
			}
		});
	}
	
	
	@SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(final Class adapter) {
	    // Only an exact match returns this; any other class, including
	    // IDriversDetectorHandlerAdapter, yields null.
	    if (IDriversInstallerHandlerAdapter.class.equals(adapter)) {
	        return this;
	    }
	    return null;
	}
}
