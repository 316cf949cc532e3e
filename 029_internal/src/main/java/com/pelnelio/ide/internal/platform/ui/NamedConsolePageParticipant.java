package com.pelnelio.ide.internal.platform.ui;

import com.pelnelio.ide.internal.api.platform.ui.console.NamedMessageConsole;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.BaseTaskStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.ITaskMonitor;
import com.pelnelio.ide.internal.platform.ui.internationalization.Messages;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * Console page participant for our {@link NamedMessageConsole}. The main
 * purpose is to add and remove a 'Terminate' action so that the user can
 * terminate the running task.
 * 
 *
 */
@SuppressWarnings({ "rawtypes" }) 
public class NamedConsolePageParticipant implements IConsolePageParticipant, IPropertyChangeListener {

	private TextConsolePage page;
	private Action terminateAction;
	private NamedMessageConsole console;
	private ITaskMonitor monitoredTask;

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public void init(IPageBookViewPage page, IConsole console) {
		// For any other console or page the fields stay null, so initializeActions() and dispose()
		// do nothing.
		if (!(console instanceof NamedMessageConsole) || !(page instanceof TextConsolePage)) {
			// We are not able to add the toolbar actions
			return;
		}

		this.page = (TextConsolePage) page;
		this.console = (NamedMessageConsole) console;

		// The listener catches the "taskMonitor" property fired when a monitor attaches, which can
		// happen after activated() has run.
		console.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Some task monitor updates can be performed before terminateAction is
		// set; we call again to be sure.
		initializeActions();
	}

	private void initializeActions() {
		if (this.console == null) {
			return;
		}

		// Set by UIProcessLauncherConsoleAdapter; absent until a launched process attaches its
		// monitor.
		final ITaskMonitor taskMonitor = (ITaskMonitor) console.getAttribute("taskMonitor");
		if (taskMonitor == null) {
			return;
		}

		// Set up a monitor that responds to the task starting/stopping
		if (taskMonitor == this.monitoredTask) {
			// Already registered with this task monitor
		} else if (taskMonitor instanceof IProcessMonitor) {
			// A monitor is added once per attached task monitor.
			// Both branches only toggle the action, and check it for null because the task can
			// start before the action is created.
			taskMonitor.addMonitor(new BaseProcessStreamMonitor() {
				@Override
				public void taskStarted() {
					if (terminateAction != null) {
						terminateAction.setEnabled(true);
					}
				}

				@Override
				public void taskStopped() {
					if (terminateAction != null) {
						terminateAction.setEnabled(false);
					}
				}

			});
		} else {
			taskMonitor.addMonitor(new BaseTaskStreamMonitor() {
				@Override
				public void taskStarted() {
					if (terminateAction != null) {
						terminateAction.setEnabled(true);
					}
				}

				@Override
				public void taskStopped() {
					if (terminateAction != null) {
						terminateAction.setEnabled(false);
					}
				}

			});
		}

		this.monitoredTask = taskMonitor;

		// Once the actions are created, we won't need to create them again
		if (this.terminateAction != null) {
			return;
		}

		// The monitor is read again at click time so the button acts on the task currently
		// attached; the wait for that task to complete runs off the display thread.
		this.terminateAction = new Action() {
			@Override
			public void run() {
				final ITaskMonitor processMonitor = (ITaskMonitor) console.getAttribute("taskMonitor");
				if (processMonitor != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							processMonitor.terminate();
							processMonitor.waitForCompletion(new NullProgressMonitor());
						}
					}).start();
				} else {
					terminateAction.setEnabled(false);
				}
			}
		};

		terminateAction.setToolTipText(Messages.getString("NamedConsolePageParticipant.tooltipTerminateProcess"));
		terminateAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_STOP));
		// dispose() removes the toolbar item by this ID.
		terminateAction.setId(this.getClass().getName() + ".terminateAction");

		final IToolBarManager toolBarManager = getToolBarManager(page);
		toolBarManager.appendToGroup(IConsoleConstants.LAUNCH_GROUP, terminateAction);
		// The toolbar refresh is posted to the display thread, so it runs there whichever thread
		// called this.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				toolBarManager.update(true);
			}
		});
	}

	private IToolBarManager getToolBarManager(IPageBookViewPage page) {
		return page.getSite().getActionBars().getToolBarManager();
	}

	@Override
	public void dispose() {
		// Clearing the console first makes any later initializeActions() call return at once.
		if (console != null) {
			console.removePropertyChangeListener(this);
			console = null;
		}

		if (page != null && terminateAction != null) {
			IToolBarManager toolBarManager = getToolBarManager(page);
			toolBarManager.remove(terminateAction.getId());
			terminateAction = null;
		}
	}

	@Override
	public void activated() {
		initializeActions();
	}

	@Override
	public void deactivated() {
		// do nothing
	}

}
