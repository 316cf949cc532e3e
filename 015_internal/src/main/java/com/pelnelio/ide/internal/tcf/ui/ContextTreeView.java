/*
 * Shows the shared context tree in a tree viewer above a properties section and keeps both
 * current. Tree-listener events, menu actions and agent calls all go through refresh(), which only
 * signals a pooled scheduler. The scheduler's runnable moves to the UI thread, skips work while
 * the view is hidden, then refreshes the tree and properties and reveals connected contexts. Menu
 * actions query the agent, reset or republish the tree, flip a device's Connected property, or
 * open and close a test connection. Each agent call borrows a connected client's session, or uses
 * a temporary one that is disposed afterwards.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.PooledRunnableScheduler;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.TCFServiceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTreeListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.ContextMenuUtils;
import com.pelnelio.ide.internal.api.ui.IContextMenuProvider;
import com.pelnelio.ide.internal.api.ui.WorkbenchPartAdapter;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISLSService.Context;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.util.TCFTask;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

public class ContextTreeView extends ViewPart
{
	/**
	 * Only Context elements get custom text, as "name [id]", and an icon; every other element
	 * falls back to the default text and gets no image.
	 */
	private static class ContextTreeLabelProvider extends LabelProvider
	{
		/**
		 * Loaded once per provider instance, and the same image is returned for every connected
		 * row.
		 */
		private Image greenLight = Activator.getImage("icons/greenLight.png");

		@Override
		public String getText(Object element)
		{
			if ( element instanceof Context )
			{
				Context context = (Context) element;
				return context.getName() + " [" + context.getID() + "]";
			}
			return super.getText( element );
		}

		@Override
		public Image getImage(Object element)
		{
			if ( element instanceof Context )
			{
				Context context = (Context) element;
				// Boolean.TRUE.equals tolerates a missing property and rejects non-Boolean values,
				// so only a real true shows the green light.
				if (Boolean.TRUE.equals(context.getProperty("Connected")))
				{
					return greenLight;
				}
			}
			return null;
		}
	}

	/**
	 * Roots are the transports of the input tree; children are looked up by context ID on demand
	 * and sorted before the viewer sees them.
	 */
	private static class ContextTreeContentProvider implements ITreeContentProvider
	{
		private IContextTree tree;

		ContextTreeContentProvider()
		{

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// The input must be an IContextTree, which createContextTree sets to
			// IContextTree.INSTANCE.
			this.tree = (IContextTree) newInput;
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public Object[] getElements(Object inputElement)
		{
			// Before any input is set there are no roots, so the viewer shows an empty tree.
			if ( this.tree == null)
			{
				return new Object[0];
			}
			return tree.getTransports();
		}

		@Override
		public Object[] getChildren(Object parentElement)
		{
			if ( parentElement instanceof Context )
			{
				Context context = (Context) parentElement;
				List<Object> kids = new ArrayList<Object>();
				// The tree may return null for an ID with no known children, which yields an empty
				// array below.
				Context[] contextKids = tree.getChildren( context.getID() );
				if ( contextKids != null)
				{
					// sort the kids by label.
					Arrays.sort(contextKids, new Comparator<Context>()
					{
						@Override
						public int compare(Context o1, Context o2)
						{
							if (o1.getName() != null && o2.getName() != null)
							{
								int diff = o1.getName().compareTo( o2.getName() );
								if ( diff != 0)
								{
									return diff;
								}
							}
							return o1.getID().compareTo( o2.getID() );
						}
					});

					kids.addAll( Arrays.asList( contextKids ) );
				}

				return kids.toArray( new Object[kids.size()] );
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element)
		{
			if ( element instanceof Context )
			{
				Context context = (Context) element;
				// The parent is resolved through the current tree by ID rather than held on the
				// element, so it reflects the latest copy of the parent.
				return this.tree.getContext( context.getParentID() );
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element)
		{
			// Every Context claims children so an expand arrow is always offered; getChildren
			// decides lazily, and a leaf simply expands to nothing.
			if ( element instanceof Context )
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Clears and changes are treated alike: the added, changed and removed arrays are ignored and
	 * a full coalesced refresh is queued.
	 */
	private IContextTreeListener treeListener = new IContextTreeListener()
	{
		@Override
		public void contextTreeCleared(IContextTree tree)
		{
			refresh();
		}

		@Override
		public void contextTreeChanged(IContextTree tree, Context[] added, Context[] changed, Context[] removed)
		{
			refresh();
		}
	};

	private TreeViewer contextTree;
	private PropertiesSection properties;
	/**
	 * Collapses bursts of refresh() calls into scheduled runs of the refresh runnable.
	 */
	private PooledRunnableScheduler refreshScheduler;

	public ContextTreeView()
	{
		IContextTree.INSTANCE.addListener( treeListener );

		// The scheduled runnable runs off the UI thread, so it posts the real work with asyncExec
		// because SWT widgets may only be touched on the display thread.
		refreshScheduler = new PooledRunnableScheduler("Context Tree View Refresh", 250L, new Runnable()
		{
			@Override
			public void run()
			{
				Display.getDefault().asyncExec( new Runnable()
				{
					@Override
					public void run()
					{
						IViewSite site = getViewSite();
						// While the view is hidden the update is skipped; the part-visibility
						// listener in createPartControl refreshes once it shows again. A null site
						// lets the update proceed.
						if ( site != null &&
							 site.getPage().isPartVisible( site.getPart() ) == false)
						{
							return;
						}

						refreshScheduler.cancel();
						// The async block may run after the view has closed, so a missing or
						// disposed tree control ends it here.
						if ( contextTree == null || contextTree.getControl().isDisposed() == true)
						{
							return;
						}

						contextTree.refresh();
						Context context = properties.getContext();
						// The properties section may hold an outdated Context object; it is
						// re-fetched by ID, and if the context has left the tree the old object is
						// kept on display.
						Context newest = context != null ? IContextTree.INSTANCE.getContext( context.getID() ) : null;
						properties.setContext( newest != null ? newest : context );
						properties.refresh();

						for (Context other : IContextTree.INSTANCE.getAllContexts())
						{
							if (Boolean.TRUE.equals(other.getProperty("Connected")))
							{
								// With level 0 this reveals each connected context by expanding
								// its ancestors, without expanding the context itself.
								contextTree.expandToLevel( other, 0 );
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void createPartControl(Composite parent)
	{
		// Vertical sash: tree on top and properties below, split 60/40 by the weights set further
		// down.
		SashForm sash = new SashForm( parent, SWT.VERTICAL );
		GridDataFactory.fillDefaults().grab( true, true ).applyTo( sash );

		createContextTree( sash );
		GridDataFactory.fillDefaults().grab( true, true ).applyTo( contextTree.getControl() );

		properties = new PropertiesSection( sash );
		GridDataFactory.fillDefaults().grab( true, true ).applyTo( properties.getControl() );
		sash.setWeights( new int[] { 60, 40 } );

		// Selecting a node in the tree drives what the properties section shows.
		contextTree.addSelectionChangedListener( properties.getSelectionRefresher());

		// Brings the tree and properties up to date when the view becomes visible, covering the
		// refreshes skipped while it was hidden.
		final WorkbenchPartAdapter partListener = new WorkbenchPartAdapter( this.getViewSite().getId(), new WorkbenchPartAdapter.PartVisibilityListener()
		{
			@Override
			public void partVisible(boolean visible)
			{
				if ( visible == true)
				{
					contextTree.refresh();
					properties.refresh();
				}
			}
		});

		getSite().getPage().addPartListener( partListener );

		// Started only after the tree and properties exist, because the refresh runnable uses
		// both.
		refreshScheduler.start( 1L );

		// Cleanup is tied to the sash's disposal: the part listener, the tree listener and the
		// scheduler are released together.
		sash.addDisposeListener( new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				getSite().getPage().removePartListener( partListener );
				IContextTree.INSTANCE.removeListener( treeListener  );
				refreshScheduler.dispose();
			}
		});
	}

	private void createContextTree(Composite parent)
	{
		contextTree = new TreeViewer( parent );
		// Lets the viewer find items for elements by hash, which refresh and expandToLevel use to
		// locate existing tree items.
		contextTree.setUseHashlookup( true );
		contextTree.setLabelProvider( new ContextTreeLabelProvider() );
		contextTree.setContentProvider( new ContextTreeContentProvider() );
		contextTree.setInput( IContextTree.INSTANCE );
		// New input shows three levels of the tree expanded automatically.
		contextTree.setAutoExpandLevel( 3 );
		ContextMenuUtils.addContextMenu( contextTree.getTree(), new IContextMenuProvider()
		{
			@Override
			public void addToMenu(Menu menu, Object target, Object parent)
			{
				addMenuItems( menu, target, parent );
			}
		});
	}

	/**
	 * Builds context-specific entries first, then a separator, then the two entries that act on
	 * the whole tree. The four refresh entries map onto doRefresh's flags: subtree (recursive) or
	 * this context only, each with and without force.
	 */
	protected void addMenuItems(Menu menu, Object target, Object parent)
	{
		if ( target instanceof Context )
		{
			final String id = ((Context) target).getID();
			MenuItem item = new MenuItem( menu, SWT.PUSH );
			item.setText( Messages.getString( "ContextTreeView.textRefershSubtree") );
			item.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						doRefresh( id, true, false );
					}
					catch (CoreException ce)
					{
						Activator.reporter.logAndShow( ce.getStatus() );
					}
				}
			});

			item = new MenuItem( menu, SWT.PUSH );
			item.setText( Messages.getString( "ContextTreeView.textRefreshSubtreeForce") );
			item.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						doRefresh( id, true, true );
					}
					catch (CoreException ce)
					{
						Activator.reporter.logAndShow( ce.getStatus() );
					}
				}
			});

			item = new MenuItem( menu, SWT.PUSH );
			item.setText( Messages.getString( "ContextTreeView.textRefreshContext") );
			item.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						doRefresh( id, false, false );
					}
					catch (CoreException ce)
					{
						Activator.reporter.logAndShow( ce.getStatus() );
					}
				}
			});

			item = new MenuItem( menu, SWT.PUSH );
			item.setText( Messages.getString( "ContextTreeView.textRefreshContextForce") );
			item.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						doRefresh( id, false, true );
					}
					catch (CoreException ce)
					{
						Activator.reporter.logAndShow( ce.getStatus() );
					}
				}
			});

			// Looked up again by ID so the type check and connect entries use the tree's current
			// copy rather than the viewer's element.
			Context context = IContextTree.INSTANCE.getContext( id );
			if ( context instanceof IDeviceContext )
			{
				addConnectDisconnectItems( menu, context );
			}
		}

		// The separator is added only when there are entries above it.
		if ( menu.getItemCount() > 0)
		{
			new MenuItem( menu, SWT.SEPARATOR );
		}

		MenuItem item = new MenuItem( menu, SWT.PUSH );
		item.setText( Messages.getString( "ContextTreeView.textRefresh") );
		item.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The whole tree is emptied first, then rebuilt from "root" recursively.
				IContextTree.INSTANCE.reset();
				try
				{
					doRefresh( "root", true, false );
				}
				catch (CoreException ce)
				{
					Activator.reporter.logAndShow( ce.getStatus() );
				}
			}
		});

		item = new MenuItem( menu, SWT.PUSH );
		item.setText( Messages.getString( "ContextTreeView.textClearTree") );
		item.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// findOrCreateSession(null) never matches a client, so this always works on a
				// temporary session, disposed in the finally block.
				IContextTree.INSTANCE.reset();
				try
				{
					Pair<IDeviceAgentSession, Boolean> info = findOrCreateSession( null );
					IDeviceAgentSession session = info.first;
					boolean isTempSession = info.second;
					try
					{
						IChannel tcfChannel = session.getChannel();
						IContextTree.INSTANCE.publishTree( tcfChannel, true, true );
					}
					finally
					{
						if ( isTempSession == true)
						{
							IDeviceAgentSessionManager.INSTANCE.disposeSession( session );
						}
						refresh();
					}
				}
				catch (CoreException ce)
				{
					Activator.reporter.logAndShow( ce.getStatus() );
				}
			}
		});
	}

	/**
	 * The Connected toggle is offered for every device context. Test-connection entries appear
	 * only for MCU contexts that are the MCU or kit of a currently detected device.
	 */
	protected void addConnectDisconnectItems(Menu menu, final Context context)
	{
		new MenuItem( menu, SWT.SEPARATOR );

		MenuItem item = new MenuItem( menu, SWT.PUSH );
		// Captured when the menu is built, so the action writes the opposite of the state shown at
		// that moment.
		final boolean connected = Boolean.TRUE.equals(context.getProperty("Connected"));
		if ( connected == true)
		{
			item.setText( Messages.getString( "ContextTreeView.textSetNotConnected") );
		}
		else
		{
			item.setText( Messages.getString( "ContextTreeView.textSetConnected") );
		}
		item.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					doSetProperty( context, "Connected", !connected );
					contextTree.refresh();
				}
				catch (CoreException ce)
				{
					Activator.reporter.logAndShow( ce.getStatus() );
				}
			}
		});

		if ( context instanceof IDeviceMCUContext )
		{
			// The same label names the test connection and later identifies its client in the
			// disconnect loop.
			String CONNECTION_LABEL = Messages.getString( "ContextTreeView.labelTCFContext" );
			// Only the first matching device gets a create entry, because of the break below.
			for (final IDevice device : IDetectionManager.INSTANCE.getCurrentDevices())
			{
				if ( context.equals( device.getMCU() ) ||
					 context.equals( device.getKit() ) )
				{
					item = new MenuItem( menu, SWT.PUSH );
					item.setText( Messages.getString( "ContextTreeView.textCreateTestConnection") );
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected(SelectionEvent e)
						{
							try
							{
								IDeviceAgentSession session = IDeviceAgentSessionManager.INSTANCE.createSession( "TCF Context Tree View Session", new ICapabilityCheck[0] );
								try
								{
									// If the connect fails, the new session is disposed and the
									// exception is rethrown so the outer catch reports it.
									session.connect( "view", CONNECTION_LABEL, device, Collections.singletonMap( "skipConnect", "true" ), null );
								}
								catch (CoreException ce)
								{
									IDeviceAgentSessionManager.INSTANCE.disposeSession( session );
									throw ce;
								}
								contextTree.refresh();
							}
							catch (CoreException e1)
							{
								Activator.reporter.logAndShow( e1.getStatus() );
							}

						}
					});
					break;
				}
			}
			// For each matching device, only the first connected client carrying the test label
			// gets a disconnect entry.
			for (final IDevice device : IDetectionManager.INSTANCE.getCurrentDevices())
			{
				if ( context.equals( device.getMCU() ) ||
						 context.equals( device.getKit() ) )
				{
					for ( final IConnectionClient client : DeviceConnectionClientUtils.findClientsConnectedTo( device ) )
					{
						if ( CONNECTION_LABEL.equals( client.getLabel() ) == true )
						{
							item = new MenuItem( menu, SWT.PUSH );
							item.setText( Messages.getString( "ContextTreeView.textDisconnectTest" ) );
							item.addSelectionListener( new SelectionAdapter()
							{
								@Override
								public void widgetSelected(SelectionEvent e)
								{
									try
									{
										// The client is disconnected before its session is
										// disposed.
										client.disconnect();
										IDeviceAgentSessionManager.INSTANCE.disposeSession( client.getCurrentSession() );
									}
									catch (CoreException e1)
									{
										Activator.reporter.logAndShow( e1.getStatus() );
									}

								}
							} );
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Scans every connected client's context IDs for the given ID. The break leaves only the inner
	 * loop, so a later client with the same ID replaces an earlier match. A null ID never matches.
	 */
	private Pair<IDeviceAgentSession, Boolean> findOrCreateSession(String contextID) throws CoreException
	{
		IDeviceAgentSession session = null;
		for (IConnectionClient client : DeviceConnectionClientUtils.findConnectedClients())
		{
			for (String contextId : client.getContextIds())
			{
				if ( contextID != null && contextID.equals( contextId ) )
				{
					session = client.getCurrentSession();
					break;
				}
			}
		}
		// The Boolean in the returned pair is true when the session was created here, and then the
		// caller must dispose it.
		boolean isTempSession = false;
		if ( session == null)
		{
			// we didn't find one, so let's make a temp one.
			session = IDeviceAgentSessionManager.INSTANCE.createSession( "Refresh context", new ICapabilityCheck[0] );
			isTempSession = true;
		}

		return new Pair<IDeviceAgentSession, Boolean>( session, isTempSession );
	}

	/**
	 * A null ID returns without any agent call or refresh. recurse selects RECURSIVE or THIS
	 * depth. The finally block disposes a temporary session and queues a view refresh even when
	 * the agent call throws.
	 */
	protected void doRefresh(String contextID, boolean recurse, boolean force) throws CoreException
	{
		if ( contextID == null)
		{
			return;
		}

		Pair<IDeviceAgentSession, Boolean> info = findOrCreateSession( contextID );
		IDeviceAgentSession session = info.first;
		boolean isTempSession = info.second;
		try
		{
			IChannel tcfChannel = session.getChannel();
			IContextTree.INSTANCE.refreshTree( tcfChannel, contextID, recurse == true ? IDetection.Depth.RECURSIVE : IDetection.Depth.THIS, force, true );
		}
		finally
		{
			if ( isTempSession == true)
			{
				IDeviceAgentSessionManager.INSTANCE.disposeSession( session );
			}
			refresh();
		}
	}

	/**
	 * Sends the context's full property map, with one key replaced, to the service named by the
	 * context's "Service" property, waiting up to 15 seconds. A temporary session is disposed and
	 * a refresh queued whether or not this fails.
	 */
	protected void doSetProperty(Context context, String key, Object value) throws CoreException
	{
		if ( context == null )
		{
			return;
		}
		Pair<IDeviceAgentSession, Boolean> info = findOrCreateSession( context.getID() );
		IDeviceAgentSession session = info.first;
		boolean isTempSession = info.second;
		try
		{
			IChannel tcfChannel = session.getChannel();
			ISLSService service = (ISLSService) TCFServiceUtils.getServiceOrLog( tcfChannel, (String) context.getProperty( "Service" ) );
			if ( service == null )
			{
				throw Activator.reporter.newCoreException( "No service for " + context + "!" );
			}

			// All current properties are copied, so the change request carries the full set, not
			// just the changed key.
			Map<String, Object> newProperties = new HashMap<String, Object>( context.getProperties() );
			if ( "Connected".equals( key ))
			{
				// Any non-null value other than Boolean.FALSE counts as connected; for example,
				// the string "no" still sets Connected to true. Connecting records this session's
				// agent ID, and disconnecting sets AgentID to null.
				if ( value != null && !Boolean.FALSE.equals( value ) )
				{
					newProperties.put( "Connected", true );

					String agentPid = session.getAgent().getAgentID();
					newProperties.put( "AgentID", agentPid );
				}
				else
				{
					newProperties.put( "Connected", false );
					newProperties.put( "AgentID", null );
				}
			}
			else
			{
				newProperties.put( key, value );
			}

			TCFTask<Void> task = TCFTaskFactory.INSTANCE.createChangeContextTask( service, newProperties );
			try
			{
				// An interrupt is swallowed and treated like success; a timeout or a failed task
				// becomes a CoreException.
				task.get( 15, TimeUnit.SECONDS );
			}
			catch (InterruptedException ie)
			{
				// ignored.
			}
			catch (TimeoutException e)
			{
				throw Activator.reporter.newCoreException( "Timed out refreshing context", e );
			}
			catch (ExecutionException e)
			{
				// The task's own failure is passed on as the cause rather than the
				// ExecutionException wrapper.
				throw Activator.reporter.newCoreException( "Refreshing context failed", e.getCause() );
			}
		}
		finally
		{
			if ( isTempSession == true)
			{
				IDeviceAgentSessionManager.INSTANCE.disposeSession( session );
			}
			refresh();
		}
	}

	/**
	 * Touches no widgets; the actual update runs later on the UI thread through the scheduler.
	 */
	protected void refresh()
	{
		refreshScheduler.eventOccurred();
	}

	@Override
	public void setFocus()
	{
		// Relies on createPartControl having created the tree viewer.
		this.contextTree.getControl().setFocus();
	}
}
