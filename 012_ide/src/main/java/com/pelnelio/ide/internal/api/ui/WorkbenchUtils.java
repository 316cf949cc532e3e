package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.ui.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Static helpers only; the non-public constructor keeps callers from making instances.
 */
public final class WorkbenchUtils {
	private static int toolbarToggleRetries;

	protected WorkbenchUtils() {
		super();
	}

	/**
	 * Gets the active workbench {@link ISelection}.
	 * <p>
	 * The active selection is the selection that was made in the most recently active part. This is not necessarily the selection of
	 * the active part, however.
	 * 
	 */
	public static ISelection getActiveSelection() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return null;
		}
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		return window.getSelectionService().getSelection();
	}

	/**
	 * Set the special help controller help system context id for this control.
	 * <p>
	 * For more information on the help system see <a href=
	 * http://www.eclipse.org/articles/Article-WorkbenchHelpSystem/article.html>Eclipse Help System</a>
	 * 
	 * @param control
	 *             the control; nothing is done if it is <code>null</code>
	 * @param contextId
	 */
	public static void setHelpContextId(Control control, String contextId) {
		if (control == null) {
			// Trying to set the id on a null context is very bad, allow this
			// hack to make it nice.
			return;
		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}

	/**
	 * Convenience method to get the active workbench window on the active display.
	 * <p>
	 * This method is useful if you need to get the active workbench on the workbench display. The lookup is run synchronously in the
	 * UI thread. It will call {@link PlatformUI}.getWorkbench().getActiveWorkbenchwindow(). You can best call this method before the
	 * workbench shuts down but that is not guaranteed by this method.
	 * <p>
	 * 
	 * @return Will return a workbench window if a workbench exists and is not shutting down. <code>null</code> will be returned in all
	 *         other case.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// A single-element array lets the runnable hand its result back, since it can only capture
		// final locals.
		final IWorkbenchWindow[] windows = new IWorkbenchWindow[1];
		// Returns null without touching the display while the workbench is closing.
		if (PlatformUI.getWorkbench().isClosing()) {
			return null;
		}
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				Display display = workbench.getDisplay();
				if ((display == null) || display.isDisposed()) {
					return;
				}
				windows[0] = workbench.getActiveWorkbenchWindow();
				/*
				 * If there is no active workbench try to get pick the first one.
				 */
				if (windows[0] == null) {
					if (workbench.getWorkbenchWindowCount() == 0) {
						return;
					}
					// With no active window the first open window is used; the result is null only
					// when none is open or the display is gone.
					windows[0] = workbench.getWorkbenchWindows()[0];
				}
			}
		});
		return windows[0];
	}

	public static IWorkbenchPage getActiveWorkbenchPage() {
		final IWorkbenchPage[] pages = new IWorkbenchPage[1];
		if (PlatformUI.getWorkbench().isClosing()) {
			return null;
		}
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// This nested call already runs on the UI thread, where syncExec runs its runnable
				// at once instead of queuing it, so it cannot deadlock.
				IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
				if (workbenchWindow == null) {
					return;
				}
				pages[0] = workbenchWindow.getActivePage();
				/*
				 * If there is no active workbench page try to get pick the first one.
				 */
				if (pages[0] == null) {
					if (workbenchWindow.getPages().length == 0) {
						return;
					}
					pages[0] = workbenchWindow.getPages()[0];
				}
			}
		});
		return pages[0];
	}

	/**
	 * Shows the view with the specified viewID and returns the view object.
	 * 
	 * @param viewID
	 * @return
	 */
	public static IViewPart getView(final String viewID) throws PartInitException {

		final IViewPart[] parts = new IViewPart[1];
		// run() cannot throw a checked exception, so a PartInitException is carried out in this
		// array and rethrown on the calling thread.
		final PartInitException[] ex = new PartInitException[1];

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage page = getActiveWorkbenchPage();
				IViewPart part;
				try {
					if (page != null) {
						part = page.showView(viewID);
					}
					else {
						// With no page the result is null and no view is shown.
						part = null;
					}
				}
				catch (PartInitException e) {
					ex[0] = e;
					return;
				}
				parts[0] = part;
			}
		});
		if (ex[0] != null) {
			throw ex[0];
		}
		return parts[0];
	}

	/**
	 * Finds the views with the specified viewID. If no such view is found an empty collection is returned. If such views exist, the
	 * collection contains the view part.
	 * 
	 * @param viewId
	 * @return
	 */
	public static Collection<IViewPart> findViews(final String viewId) {
		final List<IViewPart> views = new ArrayList<IViewPart>();
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				Display display = workbench.getDisplay();
				if ((display == null) || display.isDisposed()) {
					return;
				}
				for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
					for (IWorkbenchPage page : window.getPages()) {
						for (IViewReference viewReference : page.getViewReferences()) {
							if (viewId.equals(viewReference.getId())) {
								// getView(false) does not create a view that was never restored,
								// so such references are skipped.
								final IViewPart view = viewReference.getView(false);
								if (view != null) {
									views.add(view);
								}
							}
						}
					}
				}
			}
		});
		// Empty when the display is disposed or no created view has the id.
		return views;
	}

	/**
	 * perspectiveId must not be null. A window with no active page or perspective is taken over:
	 * the perspective is opened in it and that window is returned, even if a later window already
	 * shows the perspective.
	 */
	public static IWorkbenchWindow getWorkbenchWindowForPerspective(String perspectiveId) {
		// Unlike the getters above, this loop runs on the calling thread without syncExec.
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			String currentId = getPerspectiveId(window);
			if (currentId == null) {
				try {
					window.openPage(perspectiveId, null); // Opens in the current window
					return window;
				}
				catch (WorkbenchException e) {
					// Happens when window is in the middle of being closed. If so,
					// just ignore this window...
					continue;
				}
			}
			if (perspectiveId.equals(currentId)) {
				return window;
			}
		}
		return null;
	}

	public static IWorkbenchWindow getWorkbenchWindowNotForPerspective(String perspectiveId) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			String currentId = getPerspectiveId(window);
			// Windows without an active perspective are skipped. The result is null when every
			// window shows this perspective or none has one.
			if (currentId == null) {
				continue;
			}
			if ( ! perspectiveId.equals(currentId)) {
				return window;
			}
		}
		return null;
	}

	public static String getPerspectiveId(IWorkbenchWindow window) {
		IWorkbenchPage activePage = window.getActivePage();
		if (activePage != null) {
			IPerspectiveDescriptor perspective = activePage.getPerspective();
			if (perspective != null) {
				return perspective.getId();
			}
		}
		return null;
	}

	public static boolean isSimplicityPerspective(IPerspectiveDescriptor perspective) {
		if (perspective == null) {
			return false;
		}

		return "com.pelnelio.studio.launcher.ui.application.perspective".equals(perspective.getId());
	}

	public static void toggleToolbarVisibility(final IWorkbenchWindow workbenchWindow) {
		// The retry count is shared static state. It is reset here so each new toggle request gets
		// its own 100 attempts. A second request made while retries are still queued resets the
		// count for both.
		toolbarToggleRetries = 0;
		if (workbenchWindow == null) {
			Activator.reporter.logError("Tried to toggle toolbar visiblity on null workbench window", new Exception());
			return;
		}

		// The cast requires the workbench's own internal WorkbenchWindow; any other
		// IWorkbenchWindow implementation throws ClassCastException here.
		doToggleToolbarVisibility((WorkbenchWindow) workbenchWindow);
	}

	private static void doToggleToolbarVisibility(final WorkbenchWindow workbenchWindow) {
		final IHandlerService service = workbenchWindow.getService(IHandlerService.class);
		// Without a handler service the call does nothing and logs nothing.
		if (service != null) {
			try {
				ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
				Command cmd = commandService.getCommand("org.eclipse.ui.ToggleCoolbarAction");
				// The window is both the default variable and activeWorkbenchWindow, so the toggle
				// handler acts on this window rather than on whichever window is active.
				EvaluationContext evalContext = new EvaluationContext(null, workbenchWindow);
				evalContext.addVariable("activeWorkbenchWindow", workbenchWindow);
				service.executeCommandInContext(new ParameterizedCommand(cmd, null), null, evalContext);
			}
			catch (NotEnabledException e) {
				/*
				 * Trouble is that when the toolbar was userly hid (kind of a special action), the command to get the toolbar shown is
				 * not yet available (listener is updated too slow). Fix this by refreshing the toolbar after the listener events are
				 * handled. Loop and increment with every retry that's unseccessful. Only repeat a certain amount of time, after that
				 * all hope is lost...
				 */
				toolbarToggleRetries++;
				// Gives up after 100 failed attempts and logs the last NotEnabledException; each
				// attempt is one trip through the event queue.
				if (toolbarToggleRetries > 100) {
					Activator.reporter.logException(e);
					return;
				}
				// The retry is queued with asyncExec so it runs after the UI events already
				// pending, which gives the command's enablement a chance to update first.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						doToggleToolbarVisibility(workbenchWindow);
					}
				});
			}
			catch (Exception e) {
				// Any other failure is logged once and not retried.
				Activator.reporter.logException(e);
			}
		}
	}
}
