/*
 * Shows a workbench view with a tree of device agents, the devices allotted to each agent, each
 * agent's sessions, each session's connection clients and each client's contexts, next to a
 * properties section that follows the tree selection. The constructor registers listeners with the
 * context tree, the session manager and the agent manager, and every event they report goes to
 * refresh(), which only signals a scheduler. The scheduler's runnable redraws the tree on the
 * display thread, and skips the redraw while the part is hidden. The tree's dispose listener
 * removes those registrations and disposes the scheduler. A context menu is built on each request,
 * walking up from the clicked node through its ancestors.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.foundation.device.ui.DeviceManagerIcon;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.PooledRunnableScheduler;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManagerListener;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClientListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTreeListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.ContextMenuUtils;
import com.pelnelio.ide.internal.api.ui.IContextMenuProvider;
import com.pelnelio.ide.internal.api.ui.WorkbenchPartAdapter;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentManager;
import com.pelnelio.ide.internal.tcf.agent.IDeviceAgentListener;
import com.pelnelio.ide.internal.tcf.agent.launching.IDeviceAgentInternal;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

/**
 * View part whose tree content is always read live from the agent manager, the session manager and
 * the context tree, so redrawing the tree is enough to show their current state.
 */
public class DeviceAgentSessionView extends ViewPart {

	private TreeViewer treeViewer;
	/**
	 * Right-hand pane; it is fed by the tree's selection-changed events, registered in
	 * createPartControl.
	 */
	private PropertiesSection properties;
	private WorkbenchPartAdapter partListener;
	/**
	 * Created in the constructor, started only once the controls exist, and disposed when the tree
	 * control goes away.
	 */
	private PooledRunnableScheduler refreshScheduler;

	/**
	 * Tree node for one context of a client; it keeps only the id, so each label lookup asks the
	 * context tree for the current context.
	 */
	static class ContextHolder {
		private String contextId;
		private IConnectionClient client;

		public ContextHolder(String contextId, IConnectionClient client) {
			this.contextId = contextId;
			this.client = client;
		}

		/**
		 * May return null when the context tree no longer knows the id; the label provider then
		 * shows a placeholder.
		 */
		public ISLSService.Context getContext() {
			return IContextTree.INSTANCE.getContext(contextId);
		}
	}

	/**
	 * Tree node for a device id allotted to an agent; the parent agent is kept so getParent and
	 * the removal action can reach it.
	 */
	static class Allocated {
		private IDevice device;
		private String deviceLabel;
		private IDeviceAgent parent;

		/**
		 * Used when no currently detected device has a matching MCU id: deviceLabel then holds the
		 * raw id, and device stays null.
		 */
		public Allocated(String deviceLabel, IDeviceAgent parent) {
			this.deviceLabel = deviceLabel;
			this.parent = parent;
		}

		/**
		 * Used when a detected device matches; its label is shown instead of the id, and removal
		 * later reads the id back from the device's MCU.
		 */
		public Allocated(IDevice device, IDeviceAgent agent) {
			this.device = device;
			this.deviceLabel = device.getLabel();
			this.parent = agent;
		}
	}

	/**
	 * Supplies text, icons, fonts and colours for every node kind the content provider can return;
	 * unknown elements fall back to the default LabelProvider behaviour.
	 */
	private static class DeviceAgentLabelProvider extends LabelProvider implements ILabelProvider, IColorProvider,
	        IFontProvider {

		@Override
		public String getText(Object element) {
			// Branches are tested in order, so an object implementing several of these interfaces
			// gets the text of the first matching branch.
			if (element instanceof IDeviceAgent) {
				IDeviceAgent agent = (IDeviceAgent) element;
				return agent.toString();
			} else if (element instanceof Allocated) {
				Allocated allocated = (Allocated) element;
				return MessageFormat.format(Messages.getString("DeviceAgentSessionView.textAllocatedTo"),
				        allocated.deviceLabel);
			} else if (element instanceof IDeviceAgentSession) {
				IDeviceAgentSession session = (IDeviceAgentSession) element;
				return session.getLabel();
			} else if (element instanceof IConnectionClient) {
				IConnectionClient client = (IConnectionClient) element;
				String text = client.getLabel();
				// A client still listed under a session but no longer connected is flagged in its
				// label rather than hidden.
				if (!client.isConnected()) {
					text += " (INCONSISTENT STATE)";
				}
				return text;
			} else if (element instanceof ContextHolder) {
				ContextHolder holder = (ContextHolder) element;
				ISLSService.Context context = holder.getContext();
				if (context == null) {
					return "<missing context>";
				}
				return context.getName() + " [" + context.getID() + "]";
			} else if (element instanceof IDevice) {
				IDevice device = (IDevice) element;
				return device.getLabel();
			}

			return super.getText(element);
		}

		/**
		 * Images are fetched once, when the provider is created, and are shared by all nodes of
		 * the same kind.
		 */
		private Image agent = Activator.getImage("icons/process.png");
		private Image session = Activator.getImage("icons/channel.png");
		private Image connection = Activator.getImage("icons/connection.png");
		private Image context = Activator.getImage("icons/context.png");

		@Override
		public Image getImage(Object element) {
			if (element instanceof IDeviceAgent) {
				return agent;
			}
			if (element instanceof IDeviceAgentSession) {
				return session;
			}
			if (element instanceof IConnectionClient) {
				return connection;
			}
			if (element instanceof ContextHolder) {
				return context;
			}
			return super.getImage(element);
		}

		/**
		 * Excluded takes precedence over preferred, so an agent with both flags set is drawn
		 * italic; null leaves the viewer's default font.
		 */
		public Font getFont(Object element) {
			if (element instanceof IDeviceAgent) {
				if (((IDeviceAgent) element).isExcluded()) {
					return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
				} else if (((IDeviceAgent) element).isPreferred()) {
					return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
				}
			}
			return null;
		}

		/**
		 * Only excluded agents are greyed; null keeps the default colour for everything else.
		 */
		public Color getForeground(Object element) {
			if (element instanceof IDeviceAgent) {
				if (((IDeviceAgent) element).isExcluded()) {
					return ColorConstants.gray;
				}
			}
			return null;
		}

		public Color getBackground(Object element) {
			return null;
		}
	}

	/**
	 * Builds the hierarchy manager, agent, allotted devices plus sessions, connection clients,
	 * contexts; it holds no state, so each call reflects the managers at that moment.
	 */
	private static class DeviceAgentContentProvider implements ITreeContentProvider {

		DeviceAgentContentProvider() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * The viewer input is ignored; the top level is always the manager's current agent list.
		 */
		public Object[] getElements(Object inputElement) {
			return DeviceAgentManager.INSTANCE.getDeviceAgents();
		}

		/**
		 * For an agent, allotted devices come first, then sessions: with 2 allotted ids and 3
		 * sessions the result has 5 entries, indices 0 and 1 being Allocated nodes and 2 to 4
		 * sessions.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IDeviceAgent) {
				Object[] sessions = ((IDeviceAgent) parentElement).getSessions();
				String[] allotted;
				// Only agents implementing the internal interface can have allotted devices; any
				// other agent contributes an empty list.
				if (parentElement instanceof IDeviceAgentInternal) {
					allotted = ((IDeviceAgentInternal) parentElement).getAllottedDevices();
				} else {
					allotted = new String[0];
				}

				Allocated[] allocated = new Allocated[allotted.length];
				IDeviceAgent agent = ((IDeviceAgent) parentElement);
				// Each allotted id is compared with the MCU id of every currently detected device;
				// the first match replaces the raw-id node, and devices without an MCU are
				// skipped.
				IDevice[] current = IDetectionManager.INSTANCE.getCurrentDevices();
				for (int i = 0; i < allotted.length; i++) {
					String dev = allotted[i];
					allocated[i] = new Allocated(dev, agent);
					for (IDevice device : current) {
						if (device.getMCU() != null && device.getMCU().getID().equals(dev)) {
							allocated[i] = new Allocated(device, agent);
							break;
						}
					}
				}

				Object[] kids = new Object[sessions.length + allocated.length];
				System.arraycopy(allocated, 0, kids, 0, allocated.length);
				System.arraycopy(sessions, 0, kids, allocated.length, sessions.length);
				return kids;
			} else if (parentElement instanceof IDeviceAgentSession) {
				return ((IDeviceAgentSession) parentElement).getConnectionClients();
			} else if (parentElement instanceof IConnectionClient) {
				IConnectionClient client = (IConnectionClient) parentElement;
				// One holder is created per context id, so a refresh builds fresh holder objects
				// each time.
				List<Object> contexts = new ArrayList<Object>();
				for (String id : client.getContextIds()) {
					contexts.add(new ContextHolder(id, client));
				}
				return contexts.toArray(new Object[contexts.size()]);
			}
			// Allotted devices, contexts and any other element get no children.
			return null;
		}

		/**
		 * Walks one level up, matching the hierarchy built by getChildren; addMenuItems also
		 * relies on it to climb from the clicked node.
		 */
		@Override
		public Object getParent(Object element) {
			if (element instanceof IDeviceAgent) {
				// An agent's parent is the manager itself, which is also the viewer input set in
				// createTree.
				return DeviceAgentManager.INSTANCE;
			}
			if (element instanceof Allocated) {
				return ((Allocated) element).parent;
			}
			if (element instanceof IDeviceAgentSession) {
				return ((IDeviceAgentSession) element).getAgent();
			}
			if (element instanceof IConnectionClient) {
				return ((IConnectionClient) element).getCurrentSession();
			}
			if (element instanceof ContextHolder) {
				return ((ContextHolder) element).client;
			}
			return null;
		}

		/**
		 * Must agree with getChildren for agents and sessions, so an agent shows an expander when
		 * it has sessions or allotted devices; a client counts as expandable when it has a
		 * context.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof IDeviceAgent) {
				if (((IDeviceAgent) element).getSessions().length > 0
				        || (element instanceof IDeviceAgentInternal && ((IDeviceAgentInternal) element)
				                .getAllottedDevices().length > 0)) {
					return true;
				}
				return false;
			}
			if (element instanceof IDeviceAgentSession) {
				if (((IDeviceAgentSession) element).getConnectionClients().length > 0) {
					return true;
				}
				return false;
			}
			if (element instanceof IConnectionClient) {
				if (((IConnectionClient) element).getContext() != null) {
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Each of the listeners below does nothing but request a refresh, so any number of events only
	 * signal the scheduler.
	 */
	private IDeviceConnectionClientListener connectionListener = new IDeviceConnectionClientListener() {

		public void deviceClientRemoved(IDeviceAgentSession session, IConnectionClient client) {
			refresh();
		}

		public void deviceClientAdded(IDeviceAgentSession session, IConnectionClient client) {
			refresh();
		}
	};

	private IDeviceAgentSessionManagerListener managerListener = new IDeviceAgentSessionManagerListener() {

		public void sessionRemoved(IDeviceAgentSession session) {
			refresh();
		}

		public void sessionAdded(IDeviceAgentSession session) {
			refresh();
		}
	};

	/**
	 * Calls that hand over a completion decrement it exactly once; started also queues a refresh,
	 * while preDispose only decrements.
	 */
	private IDeviceAgentSessionListener sessionListener = new IDeviceAgentSessionListener() {

		public void started(IDeviceAgentSession session, ICompletion completion) {
			refresh();
			completion.decrement();
		}

		public void preDispose(IDeviceAgentSession session, ICompletion completion) {
			completion.decrement();
		}

		public void disposed(IDeviceAgentSession session, Throwable error) {
			refresh();
		}
	};
	private IContextTreeListener treeListener = new IContextTreeListener() {

		public void contextTreeCleared(IContextTree tree) {
			refresh();
		}

		public void contextTreeChanged(IContextTree tree, ISLSService.Context[] added, ISLSService.Context[] changed,
		        ISLSService.Context[] removed) {
			refresh();
		}
	};
	private IDeviceAgentListener deviceAgentListener = new IDeviceAgentListener() {

		public void agentRemoved(IDeviceAgent agent) {
			refresh();
		}

		public void agentCreated(IDeviceAgent agent) {
			refresh();
		}
	};

	/**
	 * Listeners are registered before any control exists, so refresh() can be reached early; the
	 * scheduled runnable therefore checks that the tree exists and is not disposed.
	 */
	public DeviceAgentSessionView() {
		IContextTree.INSTANCE.addListener(treeListener);
		IDeviceAgentSessionManager.INSTANCE.addConnectionClientListener(connectionListener);
		IDeviceAgentSessionManager.INSTANCE.addManagerListener(managerListener);
		IDeviceAgentSessionManager.INSTANCE.addSessionListener(sessionListener);
		DeviceAgentManager.INSTANCE.addListener(deviceAgentListener);
		refreshScheduler = new PooledRunnableScheduler("SiAgent View Refresh", 250L, new Runnable() {

			public void run() {
				// The scheduler's runnable may run off the UI thread, so the tree work is posted
				// to the display with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						IViewSite viewSite = getViewSite();
						if (viewSite != null) {
							// While the view is hidden the redraw is skipped without cancelling;
							// the part visibility listener refreshes the tree when the view is
							// shown again.
							if (!viewSite.getPage().isPartVisible(viewSite.getPart())) {
								return;
							}
						}
						// The scheduler is cancelled before the redraw, right before the tree is
						// rebuilt from the managers.
						refreshScheduler.cancel();
						if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
							treeViewer.refresh();
							// Deeper than the auto-expand level set in createTree, so every
							// refresh opens the tree down to the client level.
							treeViewer.expandToLevel(4);
						}
					}
				});
			}
		});
	}

	/**
	 * Builds a horizontal split with the tree on the left and the properties on the right, wires
	 * the selection into the properties, adds the view menu and toolbar actions, and starts the
	 * scheduler last so its first run finds the tree in place.
	 */
	@Override
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);

		createTree(sash);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());

		properties = new PropertiesSection(sash);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(properties.getControl());

		// Gives the tree 60 and the properties 40 of the split's width.
		sash.setWeights(new int[] { 60, 40 });

		treeViewer.addSelectionChangedListener(properties.getSelectionRefresher());

		IMenuManager mm = getViewSite().getActionBars().getMenuManager();
		// Check-box action whose checked state is passed straight to the agent manager on every
		// toggle.
		Action suppress = new Action("Suppress siagent launch", IAction.AS_CHECK_BOX) {

			@Override
			public void run() {
				DeviceAgentManager.INSTANCE.setSuppressLaunch(isChecked());
			}
		};
		mm.add(suppress);
		IToolBarManager tm = getViewSite().getActionBars().getToolBarManager();
		Action refreshAgents = new Action("Refresh Agents", DeviceManagerIcon.REFRESH_SMALL.imageDescriptor()) {

			@Override
			public void run() {
				refreshAgents();
			}
		};
		tm.add(refreshAgents);
		refreshScheduler.start(1L);
	}

	/**
	 * Creates the viewer, hooks visibility, disposal, F5 and context-menu handling, and sets
	 * content and input last so the first population uses the label provider already installed.
	 */
	protected void createTree(Composite parent) {
		treeViewer = new TreeViewer(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());
		// Hash lookup lets the viewer match equal elements across refreshes.
		treeViewer.setUseHashlookup(true);
		treeViewer.setLabelProvider(new DeviceAgentLabelProvider());
		partListener = new WorkbenchPartAdapter(getViewSite().getId(),
		        new WorkbenchPartAdapter.PartVisibilityListener() {

			public void partVisible(boolean visible) {
				// part is made visible
				if (visible) {
					treeViewer.refresh();
				}
			}
		});
		getSite().getPage().addPartListener(partListener);
		// Undoes every registration made by the constructor and by this method, and disposes the
		// scheduler, so no callbacks reach the view after its tree is gone.
		treeViewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				getSite().getPage().removePartListener(partListener);
				DeviceAgentManager.INSTANCE.removeListener(deviceAgentListener);
				IDeviceAgentSessionManager.INSTANCE.removeConnectionClientListener(connectionListener);
				IDeviceAgentSessionManager.INSTANCE.removeManagerListener(managerListener);
				IDeviceAgentSessionManager.INSTANCE.removeSessionListener(sessionListener);
				IContextTree.INSTANCE.removeListener(treeListener);
				refreshScheduler.dispose();
			}
		});
		treeViewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.F5) {
					refreshAgents();
				}
			}
		});

		treeViewer.setContentProvider(new DeviceAgentContentProvider());
		treeViewer.setAutoExpandLevel(3);
		// The manager is the input; getElements ignores it, but it is also the value getParent
		// returns for agents.
		treeViewer.setInput(DeviceAgentManager.INSTANCE);
		ContextMenuUtils.addContextMenu(treeViewer.getTree(), new IContextMenuProvider[] { new IContextMenuProvider() {

			public void addToMenu(Menu menu, Object target, Object parent) {
				addMenuItems(menu, target, parent);
			}
		} });
	}

	/**
	 * Shared by the toolbar button and F5: asks the manager to rescan agents, then requests a tree
	 * redraw.
	 */
	protected void refreshAgents() {
		DeviceAgentManager.INSTANCE.refreshAgents();
		refreshScheduler.eventOccurred();
	}

	/**
	 * Adds items for the clicked node, then replaces target with its parent and checks again, so
	 * clicking a client also offers the session and agent items; every action except force
	 * disconnect acts on the selected elements of its own type, not on the clicked node alone.
	 */
	protected void addMenuItems(Menu menu, Object target, Object parent) {
		if (target instanceof IConnectionClient) {
			final IConnectionClient client = (IConnectionClient) target;
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.getString("DeviceAgentSessionView.textForceDisconnect"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						client.disconnect();
					} catch (CoreException e1) {
						Activator.reporter.logAndShow(e1.getStatus());
					}
				}
			});
			// A client with no current session yields null here, and every following instanceof
			// check then fails.
			target = ((ITreeContentProvider) treeViewer.getContentProvider()).getParent(target);
		}
		if (target instanceof IDeviceAgentSession) {
			// Sessions are read from the current selection when the menu is built, so clicking a
			// client that is not itself a session can leave this list empty.
			final List<IDeviceAgentSession> sessions = new ArrayList<IDeviceAgentSession>();
			for (Object o : ((IStructuredSelection) treeViewer.getSelection())
			        .toArray()) {
				if (o instanceof IDeviceAgentSession) {
					sessions.add((IDeviceAgentSession) o);
				}
			}

			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.getString("DeviceAgentSessionView.textKillSession"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (IDeviceAgentSession session : sessions) {
						IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
					}
				}
			});
			target = ((ITreeContentProvider) treeViewer.getContentProvider()).getParent(target);
		}
		if (target instanceof Allocated) {
			final List<Allocated> allocateds = new ArrayList<Allocated>();
			for (Object o : ((IStructuredSelection) treeViewer.getSelection())
			        .toArray()) {
				if (o instanceof Allocated) {
					allocateds.add((Allocated) o);
				}
			}

			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.getString("DeviceAgentSessionView.textRemoveAllottedDevice"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A matched device is removed by its MCU id, an unmatched one by the raw id
					// stored in deviceLabel; both are the id that getAllottedDevices returned.
					for (Allocated allocated : allocateds) {
						((IDeviceAgentInternal) allocated.parent).removeAllottedDevice(allocated.device != null
						        ? allocated.device.getMCU().getID() : allocated.deviceLabel);
					}
					refresh();
				}
			});
			target = ((ITreeContentProvider) treeViewer.getContentProvider()).getParent(target);
		}
		if (target instanceof IDeviceAgent) {
			final List<IDeviceAgent> agents = new ArrayList<IDeviceAgent>();
			for (Object o : ((IStructuredSelection) treeViewer.getSelection())
			        .toArray()) {
				if (o instanceof IDeviceAgent) {
					agents.add((IDeviceAgent) o);
				}
			}

			MenuItem killItem = new MenuItem(menu, SWT.PUSH);
			killItem.setText(Messages.getString("DeviceAgentSessionView.textKillAgent"));
			killItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Runs in a background job; for each agent, one unit of work is reported
					// before the cancel check, then the agent's sessions are disposed before the
					// agent is terminated.
					Job job = new Job(Messages.getString("DeviceAgentSessionView.jobKillingAgent")) {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							monitor.beginTask("", 1 + agents.size());
							for (IDeviceAgent deviceAgent : agents) {
								monitor.worked(1);
								if (monitor.isCanceled()) {
									break;
								}
								for (IDeviceAgentSession session : deviceAgent
								        .getSessions()) {
									IDeviceAgentSessionManager.INSTANCE
									        .disposeSession(session);
								}
								deviceAgent.terminate();
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
			});
			// The check state comes from the clicked agent only, and the toggle writes the
			// opposite value to every selected agent.
			final boolean excluded = ((IDeviceAgent) target).isExcluded();
			MenuItem excludeItem = new MenuItem(menu, SWT.CHECK);
			excludeItem.setText(Messages.getString("DeviceAgentSessionView.textExcludeNewSessions"));
			excludeItem.setSelection(excluded);
			excludeItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (IDeviceAgent deviceAgent : agents) {
						deviceAgent.setExcluded(!excluded);
						// Excluding an agent also clears its preferred flag, so the menu never
						// leaves both flags set.
						if (!excluded) {
							deviceAgent.setPreferred(false);
						}
					}
					refresh();
				}
			});
			final boolean preferred = ((IDeviceAgent) target).isPreferred();
			MenuItem preferItem = new MenuItem(menu, SWT.CHECK);
			preferItem.setText(Messages.getString("DeviceAgentSessionView.textPreferNewSessions"));
			preferItem.setSelection(preferred);
			preferItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (IDeviceAgent deviceAgent : agents) {
						deviceAgent.setPreferred(!preferred);
						// Likewise, preferring an agent clears its excluded flag.
						if (!preferred) {
							deviceAgent.setExcluded(false);
						}
					}
					refresh();
				}
			});
			// Submenu listing each detected device that has an MCU, with one check item per
			// device.
			MenuItem allotToDeviceItem = new MenuItem(menu, SWT.CASCADE);
			allotToDeviceItem.setText(Messages.getString("DeviceAgentSessionView.textAllocateDevices"));
			Menu allotDevicesMenu = new Menu(allotToDeviceItem);
			allotToDeviceItem.setMenu(allotDevicesMenu);
			for (IDevice device : IDetectionManager.INSTANCE.getCurrentDevices()) {
				if (device.getMCU() != null) {
					final String mcuID = device.getMCU().getID();
					MenuItem deviceItem = new MenuItem(allotDevicesMenu, SWT.CHECK);
					deviceItem.setText(device.getLabel());
					// A device is shown checked only when every selected agent already has it:
					// with 2 agents of which only one has it, allChecked is false, so the item is
					// unchecked and selecting it adds the id to both agents.
					boolean allChecked = true;
					// anyChecked keeps the item unchecked when the selection holds no agents,
					// because allChecked would then stay true.
					boolean anyChecked = false;
					for (IDeviceAgent agent : agents) {
						boolean contains = ArrayUtils.contains(((IDeviceAgentInternal) agent).getAllottedDevices(),
						        mcuID);
						if (contains) {
							anyChecked = true;
						} else {
							allChecked = false;
						}
					}

					// The state is fixed when the menu is built, so the handler adds the id when
					// it was unchecked and removes it from every selected agent when it was
					// checked.
					final boolean state = allChecked && anyChecked;
					deviceItem.setSelection(state);
					deviceItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							for (IDeviceAgent deviceAgent : agents) {
								if (!state) {
									((IDeviceAgentInternal) deviceAgent).addAllottedDevice(mcuID);
								} else {
									((IDeviceAgentInternal) deviceAgent).removeAllottedDevice(mcuID);
								}
							}
							refresh();
						}
					});
				}
			}
			// This climbs above the agent to the manager, and no later block matches it.
			target = ((ITreeContentProvider) treeViewer.getContentProvider()).getParent(target);
		}
	}

	/**
	 * Only signals the scheduler; the redraw happens later on the display thread.
	 */
	protected void refresh() {
		refreshScheduler.eventOccurred();
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}
}
