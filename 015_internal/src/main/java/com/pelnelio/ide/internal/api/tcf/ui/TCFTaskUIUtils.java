/*
 * Blocks the calling thread until a TCF task finishes, waiting in one-second slices. After each
 * slice it queues a pass that runs pending UI events, advances the monitor by one, and checks for
 * cancellation and the overall deadline. The task's result is returned. Cancellation or
 * interruption becomes OperationCanceledException, and a timeout or task failure becomes a
 * CoreException.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.tcf.services.LabeledTCFTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;

/**
 * 
 * Utilities related to the TCF task 
 * 
 */
public class TCFTaskUIUtils  {

	private TCFTaskUIUtils() {}

	/**
	 * The deadline is checked only after a full one-second wait, so a timeout can overrun by up to
	 * about a second: with 2500 ms, the checks at about 1000 and 2000 ms pass and the one at about
	 * 3000 ms throws. monitor must not be null.
	 */
	public static <T> T getTaskResult(final TCFTask<T> task, int timeoutMs, final IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		long timeout = System.currentTimeMillis() + timeoutMs;
		final Display d = Display.getDefault();
		while (true) {
			try {
				return task.get(1L, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// Drains queued UI events on the display thread while this thread keeps waiting.
				d.asyncExec(new Runnable() {
					public void run() {
						if (!d.isDisposed()) {
							while (d.readAndDispatch()) {
								;/* continue */
							}
						}
					}
				});
				monitor.worked(1);
				if (monitor.isCanceled()) {
					// The task is cancelled on the TCF dispatch thread, and the exception is
					// thrown without waiting for the cancellation to complete.
					Protocol.invokeLater(new Runnable() {
						public void run() {
							task.cancel(true);
						}
					});
					throw new OperationCanceledException();
				}
				if (System.currentTimeMillis() > timeout) {
					throw Activator.reporter.newCoreException("Operation timed out", e);
				}
			} catch (final InterruptedException e) {
				throw new OperationCanceledException();
			} catch (final ExecutionException e) {
				final String msg;
				if (task instanceof LabeledTCFTask) {
					msg = ((LabeledTCFTask<?>)task).getLabel() + " failed";					
				} else {
					msg = "TCF command failed";
				}
				// A failure of a cancelled task is reported as a cancellation. Otherwise one level
				// of cause is unwrapped, logged and rethrown.
				if (!task.isCancelled()) {
					Throwable t = e;
					if (t.getCause() != null) {
						t = t.getCause();
					}
					Activator.reporter.logError(msg, t);
					throw Activator.reporter.newCoreException(msg, t);
				}
				throw new OperationCanceledException();
			}
		}
	}



}
