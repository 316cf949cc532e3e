package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.project.core.Activator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class WorkspaceActivityListenerUtils {

	/**
	 * The listener stays registered until it is passed to removeWorkspaceActivityListener.
	 */
	public static WorkspaceActivityListener installWorkspaceActivityListener() {
		WorkspaceActivityListener wal = new WorkspaceActivityListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(wal);
		return wal;
	}

	/**
	 * waits for no workspace activity for at least 300 ms. A maximum wait period
	 * is specified.
	 * @param wal - the listener reporting workspace activity.
	 * @param msec - the maximum wait period in milliseconds.
	 */
	public static void waitForWorkspaceSilence(WorkspaceActivityListener wal, int msec) {
			// ensure that the workspace is synchronized to not trigger another
			// refresh event
			try {
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
			int workspaceSilence = 0;
			final long waitforsilencemsec = System.currentTimeMillis() + msec;
			while (System.currentTimeMillis() < waitforsilencemsec) {
				// Cleared before each 100 ms sleep, so a set flag afterwards means activity
				// happened during that slice.
				wal.fired = false;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					Activator.reporter.logError("Interrupted");
				}
				if (wal.fired) {
					workspaceSilence = 0;
				} else {
					workspaceSilence++;
					// Silence means three consecutive quiet 100 ms slices, about 300 ms. Any event
					// resets the count. If activity never stops, the method returns after msec
					// without an error.
					if(workspaceSilence >= 3) {
						/*
						 * Okay, silence for 3 * waitperiod, consider operation over.
						 */
						break;
					}
				}
			}
	}

	public static void waitForWorkspaceListenerActivity(WorkspaceActivityListener wal, int msec) throws CoreException {
			final long maxTime = System.currentTimeMillis() + msec;
			// The flag is not cleared first, so any activity recorded since the listener was
			// installed ends this wait at once.
			while (System.currentTimeMillis() < maxTime && !wal.fired) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					Activator.reporter.logError("Interrupted");
				}
			}
			if (!wal.fired) {
				throw Activator.reporter.newCoreException("Did not get resource deltas in " + msec + " ms ");
			}
	}

	public static void waitForWorkspaceActivityAndSilence(WorkspaceActivityListener wal, int msec) throws CoreException {
		waitForWorkspaceListenerActivity(wal, msec);
		// The silence phase is capped at 3000 ms whatever msec is; msec bounds only the wait for
		// the first activity.
		waitForWorkspaceSilence(wal, 3000);
	}

	public static void removeWorkspaceActivityListener(WorkspaceActivityListener wal) {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(wal);
	}

	
}
