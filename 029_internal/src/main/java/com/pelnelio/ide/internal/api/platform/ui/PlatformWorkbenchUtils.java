package com.pelnelio.ide.internal.api.platform.ui;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.platform.ui.Activator;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Utils for manipulating Eclipse's workbench.
 */
public final class PlatformWorkbenchUtils {

	/**
	 * Constructor
	 */
	protected PlatformWorkbenchUtils() {
		// no instantiation
	}
		
	/**
	 * Switches the page to perspectiveId unless it already shows one of preferredPerspIds; a null
	 * preferredPerspIds means always switch, and a null page means the active page is used.
	 */
	public static void switchToPerspective(final String perspectiveId, final Collection<String> preferredPerspIds, IWorkbenchPage page) {
		if (page == null) {
			page = WorkbenchUtils.getActiveWorkbenchPage();
			if (page == null) { // No active page: open a new one with the perspective
				IWorkbenchWindow activeWindow = WorkbenchUtils.getActiveWorkbenchWindow();
				if (activeWindow == null) {
					return;
				}
				try {
					// With no active page, a new page is opened in the active window with the
					// workspace root as input; preferredPerspIds is not consulted here.
					activeWindow.openPage(perspectiveId, ResourcesPlugin.getWorkspace().getRoot());
				} catch (WorkbenchException e) {
					Activator.reporter.logException(e);
				}
				return;
			}
		}
		final IWorkbenchPage finalPage = page;
		// syncExec runs the switch on the UI thread and blocks the caller until it has finished.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IPerspectiveDescriptor currentPersp = finalPage.getPerspective();
				if (currentPersp != null) {
					if (preferredPerspIds == null) {
						// No preferred perspectives: always switch
					} else {
						if (preferredPerspIds.contains(currentPersp.getId())) {
							return;
						}
					}
				}
				IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
				// An unknown perspective id leaves the page as it is.
				IPerspectiveDescriptor perspective = reg.findPerspectiveWithId(perspectiveId);
				if (perspective != null) {
					finalPage.setPerspective(perspective);
				}
			}
		});
	}
	
	/**
	 * Pops you to the specified perspective when the window activation is complete. This method relies on the Eclipse API to open an editor, where it
	 * then waits for the focus to switch to that part to perform the execution.
	 * @param editor The workbench part
	 * @param perspectiveId Id of the perspective to switch to 
	 */
	public static void openPerspectiveFromEditor(final IWorkbenchPart editor, final String perspectiveId) {
		// A one-element array lets the anonymous listener refer to itself, so it can remove itself
		// once it has fired.
		final IPartListener[] tempPartListeners = {null};
		final IWorkbenchPage workbenchPage = editor.getSite().getPage();
		tempPartListeners[0] = new IPartListener() {
			
			@Override
			public void partOpened(IWorkbenchPart part) {
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {
			}
			
			@Override
			public void partClosed(IWorkbenchPart part) {
				if (part.equals(editor)) {
					workbenchPage.removePartListener(tempPartListeners[0]);
				}
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			
			@Override
			public void partActivated(IWorkbenchPart part) {
				// Only deal with this editor
				if (!part.equals(editor)) {
					return;
				}
				// Make sure we don't deal with this again and again
				workbenchPage.removePartListener(tempPartListeners[0]);
				if (Display.getDefault() == null) {
					return;// Eclipse is shutting down
				}
				// Deferred with asyncExec so the switch happens after the activation has been
				// handled; a null preferred list forces the switch.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						switchToPerspective(perspectiveId, null, workbenchPage);
					}
				});
			}
		};
		// The listener stays registered until this editor is activated or closed, and it fires at most once.
		workbenchPage.addPartListener(tempPartListeners[0]);
	}
	
	/**
	 * @param perspectiveIds Ids of the perspectives to look for; the first one is used when opening
	 * @return the window showing one of the perspectives, or the active window otherwise.
	 */
	public static IWorkbenchWindow openPerspectivePerPreferredLauncherBehavior(final String[] perspectiveIds) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			if (IDEPreferenceManager.launchToolsInNewWindow()) {
				// perspectiveIds must hold at least one id. Ids are tried in array order, and any
				// window already showing one of them is reused.
				for (String perspectiveId : perspectiveIds) {
					final IWorkbenchWindow window = WorkbenchUtils.getWorkbenchWindowForPerspective(perspectiveId);
					if (window != null) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// Brings the window that was found to the front, on the UI thread.
								window.getShell().setActive();
							}
						});
						return window; // Most likely - we found one
					}
				}
				//No perspective seems open, open with default
				return workbench.openWorkbenchWindow(perspectiveIds[0], null);
			} else { 
				//Switch to first available
				switchToPerspective(perspectiveIds[0], Arrays.asList(perspectiveIds), WorkbenchUtils.getActiveWorkbenchPage());
			}
		} catch (WorkbenchException e) {
			// After logging, the method still returns the active window.
			Activator.reporter.logError("Could not open window or switch perspective", e);
		}
		// Launched into perspective
		return workbench.getActiveWorkbenchWindow(); 
	}

	public static IWorkbenchWindow openDevelopmentPerspective() {
		// Order matters: the first id is the one opened when none of them is shown. Any of the
		// four counts as already present.
		return openPerspectivePerPreferredLauncherBehavior(new String[] { 
				"com.pelnelio.ide.ui.MCUDevelopmentPerspective", 
				"com.pelnelio.ide.ui.MCUCompactDevelopmentPerspective",
				"com.pelnelio.ide.halconf.ui.perspective",
				"org.eclipse.debug.ui.DebugPerspective" });
	}
	
	public static IWorkbenchWindow openPerspectivePerPreferredLauncherBehavior(String perspectiveId) {
		// Single-id form. The perspective is only switched if it is not already shown.
		return openPerspectivePerPreferredLauncherBehavior(new String[] { perspectiveId });
	}
}
