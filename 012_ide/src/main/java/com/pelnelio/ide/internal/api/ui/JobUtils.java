package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Job Utility methods
 * 
 */
public final class JobUtils {
	protected JobUtils() {
	}

	/**
	 * Waits for the specified job to finish before returning, while still
	 * processing UI events.
	 * 
	 * @param job
	 *            - Job to wait until complete.
	 * @param monitor
	 *            - Monitor for reporting progress and cancelling job, or null.
	 * @param monitorMsg
	 *            - the message to use for the monitor for this job.
	 */
	public static void waitForJob(Job job, IProgressMonitor monitor, String monitorMsg) {
		IStatus status;

		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask(monitorMsg, IProgressMonitor.UNKNOWN);
		
		Display display = Display.getCurrent();
		// getResult stays null until the job finishes; the loop polls every 50 ms and pumps UI
		// events when called on the UI thread.
		while (null == (status = job.getResult())) {
			monitor.worked(1);
			if (monitor.isCanceled()) {
				// Cancellation only requests a stop; this returns without waiting for the job to
				// end. An interrupt also ends the wait.
				job.cancel();
				break;
			}
			if (display != null) {
				while (display.readAndDispatch())
					;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}

		monitor.done();
	}

	/**
	 * Interface encapsulating an IRunnableWithProgress without exceptions.
	 */
	public interface IJob {
		IStatus run(IProgressMonitor monitor);
	}

	/**
	 * Task which executes the passed-in IJob.
	 * 
	 * @param runnable
	 *            - the runnable to run.
	 * @param monitor
	 *            - Monitor used when no progress dialog is opened, or null.
	 * @param monitorMsg
	 *            - Used if a ProgressMonitorDialog is opened.
	 * @return Status returned by the runnable.
	 */
	public static IStatus waitForRunnable(final IJob runnable, IProgressMonitor monitor, final String monitorMsg) {
		IStatus status;

		if (monitor == null)
			monitor = new NullProgressMonitor();

		IWorkbench workbench = null;
		try {
			// Throws when no workbench is running; that case is treated as having no workbench.
			workbench = PlatformUI.getWorkbench();
		} catch (IllegalStateException e) {
		}

		Display display = Display.getCurrent();

		// On the UI thread with a workbench, a modal dialog runs the task on the UI thread and the
		// monitor passed in is unused. On the UI thread without a workbench, the task runs
		// directly. Off the UI thread, it runs in a Job.
		if (display != null && workbench != null) {
			// A one-element array lets the anonymous class hand back its result.
			final IStatus[] statuses = new IStatus[1];

			try {
				Shell shell = null;
				if (workbench.getActiveWorkbenchWindow() != null) {
					shell = workbench.getActiveWorkbenchWindow().getShell();
				}

				ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

				dialog.run(false, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor _monitor) throws InvocationTargetException, InterruptedException {
						_monitor.beginTask(monitorMsg, IProgressMonitor.UNKNOWN);
						statuses[0] = runnable.run(_monitor);
					}
				});

			} catch (InvocationTargetException e) {
				statuses[0] = Activator.reporter.newErrorStatus("Failed running: " + monitorMsg, e);
			} catch (InterruptedException e) {
				statuses[0] = Activator.reporter.newErrorStatus("Failed running: " + monitorMsg, e);
			}

			status = statuses[0];
		} else if (display != null) {
			status = runnable.run(monitor);
		} else {
			final IStatus[] statuses = new IStatus[1];

			Job job = new Job(monitorMsg) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					statuses[0] = runnable.run(monitor);
					// The real status travels through statuses; the job's own result only signals
					// completion to waitForJob.
					return Status.OK_STATUS;
				}
			};

			job.schedule();
			waitForJob(job, monitor, monitorMsg);

			status = statuses[0];
			// Still null if the job never ran or the wait ended early, so it is reported as
			// cancelled.
			if (status == null) {
				status = new Status(IStatus.CANCEL, "com.pelnelio.ide.ui", "cancelled");
			}
		}

		monitor.done();
		return status;
	}

	/**
	 * Wait for a thread to finish
	 * 
	 * @param thread
	 *            - the thread to wait for.
	 * @param timeoutMs
	 *            - timeout in MS.
	 * @return true if succesfull.
	 */
	public static boolean waitForThread(final Thread thread, int timeoutMs, IProgressMonitor monitor) {
		boolean timedOut = false;
		try {
			Display display = Display.getCurrent();
			// Waits in 50 ms slices, so the limit is rounded up. Example: 120 gives three joins,
			// 120 → 70 → 20 → -30. A non-positive timeout skips the loop.
			while (thread.isAlive() && timeoutMs > 0) {
				timeoutMs -= 50;
				thread.join(50);
				if (display != null) {
					while (display.readAndDispatch())
						;
				}
			}

			// A thread that ends during the last slice still counts as success; an interrupt
			// returns true only if the thread has already ended.
			if (timeoutMs <= 0 && thread.isAlive())
				timedOut = true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			timedOut = thread.isAlive();
		}
		return !timedOut;
	}
}
