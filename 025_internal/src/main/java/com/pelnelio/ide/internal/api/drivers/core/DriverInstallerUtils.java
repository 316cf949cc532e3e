/*
 * Static helpers for running a set of driver installers from the UI. runInstallersAndShowErrors
 * chains installDriverSet, formatStatus and showErrorDialog in that order. installDriverSet runs
 * each installer in a cancelable progress dialog and collects one status per installer.
 * formatStatus merges these into one MultiStatus for the error dialog. A separate helper clears
 * macOS extended attributes from a file.
 */
package com.pelnelio.ide.internal.api.drivers.core;

import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.drivers.core.Activator;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class DriverInstallerUtils {

	/**
	 * Runs "xattr -c" on the file and waits for it to finish; the command's exit code is not
	 * checked.
	 */
	public static void macStripExtendedAttributes(IProgressMonitor monitor, IPath fileLoc) throws CoreException {
		String[] command = new String[3];
		command[0] = "xattr";
		command[1] = "-c";
		command[2] = fileLoc.toString();
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		factory.createProcessLauncher(ProcessLauncherParameters.create(command)).createProcess(monitor)
		        .waitForCompletion(monitor);
	}

	public static void runInstallersAndShowErrors(IDriversInstallerHandlerAdapter[] installers) {
		IStatus[] installStatus = installDriverSet(installers);
		IStatus errorStatus = formatStatus(installStatus);
		showErrorDialog(errorStatus);
	}

	public static IStatus[] installDriverSet(final IDriversInstallerHandlerAdapter[] installers) {
		// One slot per installer, in input order; a slot stays null if the dialog fails before
		// reaching that installer.
		final IStatus[] status = new IStatus[installers.length];
		// syncExec puts the dialog on the UI thread and blocks the caller until every installer
		// has run, so the array is filled when it is returned.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(SWTUtils.getActiveShell());
				dialog.setBlockOnOpen(false);
				try {
					// Forked and cancelable: the installers run off the UI thread while the dialog
					// offers a Cancel button.
					dialog.run(true, true, new IRunnableWithProgress() {
						
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask("Running Installers", installers.length);
							int i = 0;
							for (IDriversInstallerHandlerAdapter installer : installers) {
								// After a cancel, the remaining installers are skipped but still
								// get an error status. For example, with three installers and a
								// cancel during the second, the third gets "installation was
								// canceled".
								if (!monitor.isCanceled()) {
									status[i] = installer.installDrivers(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
								} else {
									status[i] = new Status(IStatus.ERROR, Activator.ID,
									        MessageFormat.format("{0} : installation was canceled", installer.getLabel()));
								}
								i++;
							}
							monitor.done();
						}
					});
				} catch (InvocationTargetException e1) {
					Activator.reporter.logAndShowError("Failed to launch installers", e1.getCause());
				} catch (InterruptedException e) {
					// ignore
				}
			}
		});
		return status;
	}

	/**
	 * Null slots are skipped. MultiStatus.add raises the overall severity to the highest child
	 * severity, so one failed installer makes the whole result an error.
	 */
	public static IStatus formatStatus(IStatus[] status) {
		MultiStatus retStat = new MultiStatus(Activator.ID, IStatus.OK,
		    "Some drivers did not install correctly!\n\nSee Help > Install Drivers to launch the installers again.", null);
		for (IStatus stat : status) {
			if (stat != null) {
				retStat.add(formatStatus(stat));
			}
		}
		return retStat;
	}

	/**
	 * Keeps only the severity and message under this plug-in's ID; the code, exception and any
	 * children are not carried over.
	 */
	public static Status formatStatus(IStatus stat) {
		return new Status(stat.getSeverity(), Activator.ID, stat.getMessage());
	}

	/**
	 * Callable from any thread; syncExec opens the dialog on the UI thread and waits for it to
	 * close.
	 */
	public static void showErrorDialog(final IStatus status) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				ErrorDialog.openError(display.getActiveShell(), "Error", null, status);
			}
		});
	}
}
