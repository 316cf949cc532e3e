/*
 * Keeps a local mirror of the contexts that the connectivity, serial, debug adapter and device
 * support services report through their events, and tells IContextTreeListener instances when it
 * changes. contextMap is the only store that events write to. The parent-to-children map and the
 * per-kind maps are derived from it lazily by ensureTree whenever treeDirty is set, and kit and
 * MCU device contexts are wrapped and linked to each other there. attach registers this object as
 * a listener on the TCF dispatch thread, and the event callbacks then feed updateContexts and
 * contextRemoved. The remaining methods send add, change, remove, refresh, read and write requests
 * to a remote service as TCFTasks and wait for them with fixed time limits.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.ember.workbench.util.TextUtility;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.ITCFServiceProvider;
import com.pelnelio.ide.internal.api.tcf.agent.TCFServiceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTreeListener;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IConnectivity;
import com.pelnelio.ide.tcf.services.IDebugAdapter;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerial;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;

/**
 * Serves both as the tree that callers query and as the event listener on the services, so the
 * same instance both receives updates and answers queries.
 */
public class ContextTree implements IContextTree, ISLSService.EventListener {

	private static final boolean LOG = false;
	
	/**
	 * Shared empty array passed in the unused slots of contextTreeChanged, whose arrays are in the
	 * order added, changed, removed.
	 */
	protected static final ISLSService.Context[] NO_CONTEXTS = new ISLSService.Context[0];
	
	private ListenerList <IContextTreeListener> listeners = new ListenerList <IContextTreeListener> ();
	/**
	 * Authoritative store of raw contexts keyed by context ID; every other map except
	 * inUseContextIds is rebuilt from it by ensureTree.
	 */
	private Map <String, ISLSService.Context> contextMap = new HashMap <String, ISLSService.Context> ();
	/**
	 * IDs marked through setContextInUse; contextRemoved keeps such contexts, and updateContexts
	 * carries their Connected flag over to a new version.
	 */
	private Set <String> inUseContextIds = new HashSet <String> ();
	private boolean treeDirty = true; // true if the child map and typed contexts need updating
	/**
	 * Parent ID to child contexts, rebuilt by ensureTree; contexts whose parent ID is null are
	 * grouped under the null key, which HashMap allows.
	 */
	private Map <String, List <ISLSService.Context>> childMap = new HashMap<String, List<ISLSService.Context>> ();
	/**
	 * The per-kind maps are TreeMaps, so the arrays the getters return are sorted by context ID.
	 */
	private Map <String, ITransportContext> transportContexts = Collections.synchronizedMap(new TreeMap <String, ITransportContext> ());
	private Map <String, IConnectionContext> connectionContexts = Collections.synchronizedMap(new TreeMap <String, IConnectionContext> ());
	private Map <String, ISerialPortContext> serialPortContexts = Collections.synchronizedMap(new TreeMap <String, ISerialPortContext> ());
	private Map <String, IDebugAdapterContext> debugAdapterContexts = Collections.synchronizedMap(new TreeMap <String, IDebugAdapterContext> ());
	private Map <String, IDeviceContext> deviceContexts = Collections.synchronizedMap(new TreeMap <String, IDeviceContext> ());
	private Map <String, ITypedDeviceContext> typedDeviceContexts = Collections.synchronizedMap(new TreeMap <String, ITypedDeviceContext> ());
	/**
	 * Hold the kit and MCU wrappers created by ensureTree; each wrapper is also entered in
	 * typedDeviceContexts under the same ID.
	 */
	private Map <String, DeviceMCUContext> mcuDeviceContexts = Collections.synchronizedMap(new TreeMap <String, DeviceMCUContext> ());
	private Map <String, DeviceKitContext> kitDeviceContexts = Collections.synchronizedMap(new TreeMap <String, DeviceKitContext> ());
	/**
	 * Reused by clear to tell each listener that the whole tree was emptied.
	 */
	private ListenerList.IFire <IContextTreeListener> deviceContextTreeCleared = new ListenerList.IFire <IContextTreeListener> () {
		@Override
		public void fire(IContextTreeListener listener) {
			listener.contextTreeCleared(ContextTree.this);
		}
	};
	
	private static final int TIMEOUT_SECS = 60; // seconds to wait for various device detection/publication tasks
	
	public ContextTree() {
	}
	
	@Override
	public void addListener(IContextTreeListener listener) {
		listeners.add(listener);
		// Marks the derived maps stale, so the next query rebuilds them.
		treeDirty = true;
	}
	
	@Override
	public void removeListener(IContextTreeListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public synchronized void setContextInUse(String contextId, boolean inUse) {
		if (inUse) {
			inUseContextIds.add(contextId);
		} else {
			inUseContextIds.remove(contextId);
		}
	}
	
	public synchronized boolean isContextInUse(String contextId) {
		return inUseContextIds.contains(contextId);
	}
	
	@Override
	public void attach(final ITCFServiceProvider serviceProvider) {
		// Listener registration is done on the TCF dispatch thread, where TCF service objects are
		// meant to be used; failures are only logged, because the caller has already returned.
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					doAttach(serviceProvider);
				} catch (CoreException e) {
					Activator.reporter.logError("failed to attach to service provider", e);
				}
			}
		});
	}
	
	/**
	 * Registers on each of the four services the provider offers; a service that isn't present is
	 * skipped, so a partial provider still works.
	 */
	protected void doAttach(final ITCFServiceProvider serviceProvider) throws CoreException {
		IConnectivity connectivityService = serviceProvider.getService(IConnectivity.class); 
		if (connectivityService != null)
			connectivityService.addListener(this);
		ISerial serialService = serviceProvider.getService(ISerial.class); 
		if (serialService != null)
			serialService.addListener(this);
		IDebugAdapter debugAdapterService = serviceProvider.getService(IDebugAdapter.class);
		if (debugAdapterService != null)
			debugAdapterService.addListener(this);
		IDeviceSupport deviceSupportService = serviceProvider.getService(IDeviceSupport.class);
		if (deviceSupportService != null)
			deviceSupportService.addListener(this);
	}
	
	@Override
	public void detach(final ITCFServiceProvider serviceProvider) {
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					doDetach(serviceProvider);
				} catch (CoreException e) {
					Activator.reporter.logError("failed to detach from service provider", e);
				}
			}
		});
	}

	/**
	 * Unregisters from the same four services in the reverse order of doAttach.
	 */
	protected void doDetach(final ITCFServiceProvider serviceProvider) throws CoreException {
		IDeviceSupport deviceSupportService = serviceProvider.getService(IDeviceSupport.class);
		if (deviceSupportService != null)
			deviceSupportService.removeListener(this);
		IDebugAdapter debugAdapterService = serviceProvider.getService(IDebugAdapter.class); 
		if (debugAdapterService != null)
			debugAdapterService.removeListener(this);
		ISerial serialService = serviceProvider.getService(ISerial.class); 
		if (serialService != null)
			serialService.removeListener(this);
		IConnectivity connectivityService = serviceProvider.getService(IConnectivity.class); 
		if (connectivityService != null)
			connectivityService.removeListener(this);
	}
	
	/**
	 * Stores each context by ID, skipping any with a null ID, and sets treeDirty when a context is
	 * new or its properties differ from the stored version. For example, re-sending context "A"
	 * with equal properties leaves the flag as it was. Listeners are notified whenever treeDirty
	 * is set, which also covers a flag left from an earlier change that no query has consumed yet.
	 */
	protected synchronized void updateContexts(final ISLSService.Context[] contexts, final int change) {
		TCFExecutor executor = new TCFExecutor();
		for (ISLSService.Context context: contexts) {
			if (context.getID() != null) {
				ISLSService.Context orig = contextMap.put(context.getID(), context);
				if (orig == null || !orig.getProperties().equals(context.getProperties())) {
					// For an in-use context whose previous version had a non-null Connected
					// property, the new version gets Connected set to true, so the connection
					// state isn't lost when the service re-reports the context.
					if (inUseContextIds.contains(context.getID())) {
						Object value = orig == null ? null : orig.getProperty("Connected");
						if (value != null) {
							context.getProperties().put("Connected", true);
						}
					}
					treeDirty = true;
				}
			}
		}
		if (treeDirty) {
			// Listeners receive the contexts in the added slot when change is 1 and in the changed
			// slot otherwise.
			listeners.fireOrQueue(new ListenerList.IFire <IContextTreeListener> () {
				@Override
				public void fire(final IContextTreeListener listener) {
					if (change == 1 /* added */) {
						listener.contextTreeChanged(ContextTree.this, contexts, NO_CONTEXTS, NO_CONTEXTS);
					} else {
						listener.contextTreeChanged(ContextTree.this, NO_CONTEXTS, contexts, NO_CONTEXTS);
					}
				}
			});
		}
		executor.dispose(); // no need for the executor anymore
	}
	
	@Override
	public void contextAdded(final ISLSService.Context[] contexts) {
		// 1 selects the added slot in updateContexts.
		updateContexts(contexts, 1 /* added */);
	}
	
	@Override
	public void contextChanged(final ISLSService.Context[] contexts) {
		// 0, like any value other than 1, selects the changed slot in updateContexts.
		updateContexts(contexts, 0 /* changed */);
	}
	
	@Override
	public void contextRemoved(String[] contextIds) {
		// Removed contexts are collected while this object's lock is held, and listeners are
		// called after the lock is released.
		Set <ISLSService.Context> contexts = new HashSet <ISLSService.Context> ();
		synchronized(this) {
			for (String contextId: contextIds) {
				// An ID is removed when it starts with the prefix shown or when it isn't marked in
				// use; in both cases its in-use mark is dropped as well.
				if (contextId != null && contextId.startsWith("usb.44") || !inUseContextIds.contains(contextId)) {
					inUseContextIds.remove(contextId);
					ISLSService.Context removed = contextMap.remove(contextId);
					if (removed != null) {
						treeDirty = true;
						contexts.add(removed);
					}
				}
			}
		}
		if (treeDirty) {
			// Copied into a final array so the anonymous listener callback can read it.
			final ISLSService.Context[] contextArr = contexts.toArray(new ISLSService.Context[contexts.size()]);
			listeners.fireOrQueue(new ListenerList.IFire <IContextTreeListener> () {
				@Override
				public void fire(final IContextTreeListener listener) {
					listener.contextTreeChanged(ContextTree.this, NO_CONTEXTS, NO_CONTEXTS, contextArr);
				}
			});
		}
	}
	
	/**
	 * Rebuilds every derived map from contextMap only when treeDirty is set. It first groups
	 * children by parent, then sorts contexts into kinds, then wraps devices, and clears the flag
	 * only at the end.
	 */
	protected synchronized void ensureTree() {
		if (!treeDirty) {
			return;
		}
		
		// map children by parent ids
		childMap.clear();
		for (Map.Entry <String, ISLSService.Context> ent: contextMap.entrySet()) {
			String parentID = ent.getValue().getParentID();
			List <ISLSService.Context> kids = childMap.get(parentID);
			if (kids == null) {
				kids = new ArrayList <ISLSService.Context> (1);
				childMap.put(parentID, kids);
			}
			kids.add(ent.getValue());
		}
		
		// get device contexts; match up kits and MCUs
		transportContexts.clear();
		connectionContexts.clear();
		serialPortContexts.clear();
		debugAdapterContexts.clear();
		deviceContexts.clear();
		// Each context goes into the first kind whose interface it implements, in the order
		// transport, connection, serial port, debug adapter, device.
		for (ISLSService.Context context: contextMap.values()) {
			if (context instanceof ITransportContext) {
				transportContexts.put(context.getID(), (ITransportContext)context);
			} else if (context instanceof IConnectionContext) {
				connectionContexts.put(context.getID(), (IConnectionContext)context);
			} else if (context instanceof ISerialPortContext) {
				serialPortContexts.put(context.getID(), (ISerialPortContext)context);
			} else if (context instanceof IDebugAdapterContext) {
				debugAdapterContexts.put(context.getID(), (IDebugAdapterContext)context);
			} else if (context instanceof IDeviceContext) {
				deviceContexts.put(context.getID(), (IDeviceContext)context);
			} else {
				// Only checked when Java assertions are enabled; otherwise an unmatched context is
				// silently left out of every per-kind map.
				assert(false); // should not happen
			}
		}
		typedDeviceContexts.clear();
		kitDeviceContexts.clear();
		mcuDeviceContexts.clear();
		// Iterates over a copy of the device values while the kit and MCU maps are being filled.
		for (ISLSService.Context ctx: deviceContexts.values().toArray(new ISLSService.Context[deviceContexts.values().size()]) ) {
			IDeviceContext dev = (IDeviceContext)ctx;
			// The Type property decides the wrapper: "kit" becomes a DeviceKitContext, "MCU"
			// becomes a DeviceMCUContext, and any other value or a missing one is only logged.
			String type = (String)dev.getProperty("Type");
			if ("kit".equals(type)) {
				DeviceKitContext kit = kitDeviceContexts.get(dev.getID());
				if (kit == null) {
					kit = new DeviceKitContext(dev, null);
					kitDeviceContexts.put(dev.getID(), kit);
					typedDeviceContexts.put(dev.getID(), kit);
				}
			} else if ("MCU".equals(type)) {
				DeviceMCUContext mcu = mcuDeviceContexts.get(dev.getID());
				if (mcu == null) {
					mcu = new DeviceMCUContext(dev, null);
					mcuDeviceContexts.put(dev.getID(), mcu);
					typedDeviceContexts.put(dev.getID(), mcu);
				}
			    // Returns null when the parent kit appears later in the iteration; the updateKit
			    // pass below links it afterward.
			    DeviceKitContext parent = kitDeviceContexts.get(dev.getParentID());
			    // if parent kit not available yet, it will be assigned in the following loop
				mcu.setKitContext(parent);
			} else { // unsupported typed device
				Activator.reporter.logWarning("device is neither kit nor MCU: " + dev);
			}
		}
		
		// Second pass, run once every wrapper exists, so MCU-to-kit links no longer depend on
		// iteration order.
		for (DeviceKitContext kit: kitDeviceContexts.values()) {
			updateKit(kit);
		}
		
		treeDirty = false;
	}

	/**
	 * Links each MCU whose parent ID equals the kit's ID to that kit and gives the kit the
	 * collected array. For example, kit "K" with MCUs "M1" and "M2" both under "K" gets both, and
	 * a kit with no matching MCU gets null rather than an empty array.
	 */
	private void updateKit(DeviceKitContext kit) {
		List <IDeviceMCUContext> mcus = new ArrayList <IDeviceMCUContext> (1);
		for (DeviceMCUContext mcuCtx: mcuDeviceContexts.values()) {
			if (mcuCtx.getParentID().equals(kit.getID())) {
				mcuCtx.setKitContext(kit);
				mcus.add(mcuCtx);
			}
		}
		if (!mcus.isEmpty())
			kit.setMCUs(mcus.toArray(new IDeviceMCUContext[mcus.size()]));
		else
			kit.setMCUs(null);
	}
	
	@SuppressWarnings("unchecked")
	protected synchronized <T extends ISLSService.Context> T[] getChildren(ISLSService.Context context, Class<T> klass) {
		ensureTree();
		List <T> matches = new ArrayList <T> (1);
		List <ISLSService.Context> kids = childMap.get(context != null ? context.getID() : null);
		if (kids != null) {
			for (ISLSService.Context kid: kids) {
				if (klass.isInstance(kid)) {
					matches.add((T)kid);
				}
			}
		}
		return ArrayUtils.toArray(klass, matches);
	}

	@Override
	public synchronized ITransportContext[] getTransports() {
		ensureTree();
		return transportContexts.values().toArray(new ITransportContext[transportContexts.size()]);
	}

	@Override
	public synchronized IConnectionContext[] getConnections() {
		ensureTree();
		return connectionContexts.values().toArray(new IConnectionContext[connectionContexts.size()]);
	}

	@Override
	public synchronized ISerialPortContext[] getSerialPorts() {
		ensureTree();
		return serialPortContexts.values().toArray(new ISerialPortContext[serialPortContexts.size()]);
	}

	@Override
	public synchronized IDebugAdapterContext[] getDebugAdapters() {
		ensureTree();
		return debugAdapterContexts.values().toArray(new IDebugAdapterContext[debugAdapterContexts.size()]);
	}
	
	@Override
	public synchronized IDeviceContext[] getDevices() {
		ensureTree();
		return deviceContexts.values().toArray(new IDeviceContext[deviceContexts.size()]);
	}

	@Override
	public ITypedDeviceContext[] getTypedDevices() {
		ensureTree();
		return typedDeviceContexts.values().toArray(new ITypedDeviceContext[typedDeviceContexts.size()]);
	}
	
	@Override
	public IDeviceKitContext[] getKitDevices() {
		ensureTree();
		return kitDeviceContexts.values().toArray(new IDeviceKitContext[kitDeviceContexts.size()]);
	}
	
	@Override
	public IDeviceMCUContext[] getMCUDevices() {
		ensureTree();
		return mcuDeviceContexts.values().toArray(new IDeviceMCUContext[mcuDeviceContexts.size()]);
	}

	@Override
	public synchronized IConnectionContext[] getConnectionsForTransport(String transportContextId) {
		return getChildren(contextMap.get(transportContextId), IConnectionContext.class);
	}
	
	@Override
	public synchronized IDebugAdapterContext[] getDebugAdaptersForConnection(String connectionContextId) {
		return getChildren(contextMap.get(connectionContextId), IDebugAdapterContext.class);
	}
	
	@Override
	public synchronized IDeviceKitContext[] getKitsForParent(String parentId) {
		return getChildren(contextMap.get(parentId), IDeviceKitContext.class);
	}
	
	@Override
	public synchronized IDeviceMCUContext[] getMCUsForParent(String parentId) {
		return getChildren(contextMap.get(parentId), IDeviceMCUContext.class);
	}

	@Override
	public synchronized ISLSService.Context getContext(String id) {
		ISLSService.Context ctx = getTypedDeviceContext(id);
		if (ctx == null) {
			ctx = getRawContext(id);
		}
		return ctx;
	}

	@Override
	public synchronized ISLSService.Context[] getAllContexts() {
		return contextMap.values().toArray(new ISLSService.Context[contextMap.size()]);
	}
	
	@Override
	public synchronized ISLSService.Context getRawContext(String id) {
		ensureTree();
		if (id == null) {
			return null;
		}
		return contextMap.get(id);
	}

	@Override
	public synchronized ISLSService.Context[] getChildren(String contextId) {
		List <ISLSService.Context> kids = childMap.get(contextId);
		if (kids == null) {
			return null;
		}
		return kids.toArray(new ISLSService.Context[kids.size()]);
	}

	
	@Override
	public synchronized ITypedDeviceContext getTypedDeviceContext(String id) {
		ensureTree();
		if (id == null) {
			return null;
		}
		return typedDeviceContexts.get(id);
	}

	/**
	 * Empties every map and then notifies listeners through the shared cleared callback.
	 */
	public synchronized void clear() {
		doClear();
		listeners.fireOrQueue(deviceContextTreeCleared);
	}
	
	private void doClear() {
		inUseContextIds.clear();
		contextMap.clear();
		childMap.clear();
		transportContexts.clear();
		connectionContexts.clear();
		serialPortContexts.clear();
		debugAdapterContexts.clear();
		deviceContexts.clear();
		typedDeviceContexts.clear();
		mcuDeviceContexts.clear();
		kitDeviceContexts.clear();
	}

	@Override
	public synchronized void copyFrom(IContextTree contextTree) {
		if (!(contextTree instanceof ContextTree)) {
			throw new IllegalArgumentException();
		}
		
		ContextTree other = (ContextTree)contextTree;
		synchronized (other) {
			other.ensureTree();
			this.contextRemoved(contextMap.keySet().toArray(new String[contextMap.size()]));
			this.contextAdded(other.contextMap.values().toArray(new ISLSService.Context[other.contextMap.size()]));
		}
		
		treeDirty = true;
		ensureTree();
	}
	
	@Override
	public synchronized void reset() {
		doClear();
		treeDirty = true;
		ensureTree();
	}
	
	/**
	 * Returns null for a null context, for a parent that can't be found, or for a parent of
	 * another type; the parent is resolved through getContext, so a kit parent comes back as its
	 * wrapper.
	 */
	protected <T extends ISLSService.Context> T getParent(ISLSService.Context context, Class <T> klass) {
		if (context == null) {
			return null;
		}
		ISLSService.Context parent = getContext(context.getParentID());
		if (parent == null) {
			return null;
		}
		if (!klass.isAssignableFrom(parent.getClass())) {
			return null;
		}
		return klass.cast(parent);
	}
	
	/**
	 * Returns a copy of the map without null-valued entries and leaves the original untouched; for
	 * example {ID: "x", Name: null} becomes {ID: "x"}.
	 */
	private Map<String, Object> cleanup(Map<String, Object> orig) {
		Map <String, Object> properties = new HashMap<String, Object> (orig);
		Iterator <Map.Entry <String, Object>> it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry <String, Object> ent = it.next();
			if (ent.getValue() == null) {
				it.remove();
			}
		}
		return properties;
	}
	
	@Override
	public ISLSService.Context addContext(final ISLSService service, final String id, String parentID, final Map<String,Object> properties) throws CoreException {
		if (service == null) {
			throw Activator.reporter.newCoreException("no TCF service provided");
		}
		TCFTask<String> task = TCFTaskFactory.INSTANCE.createAddContextTask(service, parentID, id, cleanup(properties));
		try {
			final String contextID = task.get(15, TimeUnit.SECONDS);
			final ISLSService.Context[] ret = new ISLSService.Context[1];
			// ensure thread safety
			Protocol.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// check for context updated immediately
					ret[0] = getContext(contextID);
				}
			});
			return ret[0];
		} catch (InterruptedException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			throw Activator.reporter.newCoreException(null, e.getCause());
		} catch (TimeoutException e) {
			throw Activator.reporter.newCoreException("timed out adding context", e);
		}
	}
	
	@Override
	public ISLSService.Context addOrChangeContext(final ISLSService service, Map<String,Object> properties) throws CoreException {
		if (service == null) {
			throw Activator.reporter.newCoreException("no TCF service provided");
		}
		properties = cleanup(properties);
		TCFTask<Void> task = TCFTaskFactory.INSTANCE.createAddOrChangeContextTask(service, cleanup(properties));
		try {
			task.get(15, TimeUnit.SECONDS);
			ISLSService.Context updated = getContext((String)properties.get("ID"));
			if (updated != null) {
				return updated;
			}
			return createAndUpdateContext(service, properties);
		} catch (InterruptedException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			throw Activator.reporter.newCoreException("failed to add or change context from: " + TextUtility.print(properties), e.getCause());
		} catch (TimeoutException e) {
			throw Activator.reporter.newCoreException("timed out adding/changing context", e);
		}
	}
	
	@Override
	public void removeContext(ISLSService service, String contextID) throws CoreException {
		if (service == null) {
			throw Activator.reporter.newCoreException("no TCF service provided");
		}
		TCFTask<Void> task = TCFTaskFactory.INSTANCE.createRemoveContextTask(service, contextID);
		try {
			task.get(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			throw Activator.reporter.newCoreException(null, e.getCause());
		} catch (TimeoutException e) {
			throw Activator.reporter.newCoreException("timed out removing context", e);
		}
	}
	
	@Override
	public ISLSService.Context changeContext(ISLSService service, Map<String, Object> properties) throws CoreException {
		String id = (String)properties.get("ID");
		ISLSService.Context local = getContext(id);
		if (local != null && local.getProperties().equals(properties)) {
			return local; // nothing has changed
		}
		if (service == null) {
			throw Activator.reporter.newCoreException("no TCF service provided");
		}
		properties = cleanup(properties);
		
		TCFTask<Void> task = TCFTaskFactory.INSTANCE.createChangeContextTask(service, properties);
		try {
			task.get(15, TimeUnit.SECONDS);
			ISLSService.Context updated = getContext(id);
			if (updated != null) {
				return updated;
			}
			return createAndUpdateContext(service, properties);
		} catch (InterruptedException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			throw Activator.reporter.newCoreException(null, e.getCause());
		} catch (TimeoutException e) {
			throw Activator.reporter.newCoreException("timed out adding context", e);
		}
	}
	
	/**
	 * Records the context through the event handlers so listeners are notified. An ID that is
	 * already known goes through contextChanged instead of contextAdded.
	 */
	private synchronized ISLSService.Context createAndUpdateContext(ISLSService service, Map<String, Object> properties) {
		ISLSService.Context context = service.createContext(properties);
		if (contextMap.containsKey(context.getID())) {
			// this handles an error case where the context remains and 
			// thus cannot be added again
			contextChanged(new ISLSService.Context [] { context } );
		} else {
			contextAdded(new ISLSService.Context [] { context } );
		}
		return context;
	}
	
	/**
	 * Runs callables on one background thread made by its own thread factory.
	 */
	public static class TCFExecutor {
		
		private DeviceDetectorThreadFactory threadFactory = 
				new DeviceDetectorThreadFactory("Context Tree");
		private ExecutorService executor = 
				Executors.newSingleThreadExecutor(threadFactory);
		
		public void execute(Callable<?> callable) {
			// see if our own thread is executing in order to avoid deadlock
			if (threadFactory.created(Thread.currentThread())) {
				try {
					callable.call(); // we've already got a recursive task
				} catch (Exception e) {
					Protocol.log("callable failed", e);
				}
			} else {
				try {
					executor.submit(callable);
				} catch (RejectedExecutionException e) {
					// executor already shut down; the task is dropped
				}
			}
		}
		
		/**
		 * shutdown lets tasks already submitted finish and makes later submissions fail with
		 * RejectedExecutionException, which execute drops.
		 */
		public void dispose() {
			executor.shutdown();
		}
	}

	@Override
	public void refreshTree(IChannel tcfChannel, String rootContextId, IDetection.Depth depth, boolean force, boolean forceSendEvents) {
		IDetection detection = TCFServiceUtils.getServiceOrLog(tcfChannel, IDetection.class);
		if (detection == null) return;
		// transport contexts may not exist yet; if refreshing one fails,
		// make sure the transports are present and try again
		boolean isTransport = "tcpip".equals(rootContextId) ||
				"usb".equals(rootContextId) ||
				"serial".equals(rootContextId);
		boolean refreshed = doRefreshTreeTask(rootContextId, depth, force, forceSendEvents, detection, !isTransport);
		if (!refreshed && isTransport) {
			IConnectivity connectivity = TCFServiceUtils.getServiceOrLog(tcfChannel, IConnectivity.class);
			if (connectivity == null) return;
			ensureTransportContexts(rootContextId, force, forceSendEvents, detection, connectivity);
			// try again
			doRefreshTreeTask(rootContextId, depth, force, forceSendEvents, detection, true);
		}
	}
	
	/**
	 * Uses "root" when no root ID is given. Returns true on success and also on a timeout, where
	 * the tree may be partial, so refreshTree doesn't retry. Returns false on interruption or
	 * failure.
	 */
	protected boolean doRefreshTreeTask(String rootContextId, IDetection.Depth depth,
			boolean force, boolean forceSendEvents, IDetection detection, boolean reportError) {
		TCFTask<Void> task = TCFTaskFactory.INSTANCE.createRefreshDeviceTreeTask(detection, 
				rootContextId != null ? rootContextId : "root", depth, force, forceSendEvents);
		try {
			task.get(TIMEOUT_SECS, TimeUnit.SECONDS);
			return true;
		} catch (InterruptedException e) {
			// we were cancelled
		} catch (TimeoutException e) {
			if (reportError) {
				Activator.reporter.logError("Timed out refreshing device tree; may be incomplete", e);
			}
			return true;
		} catch (ExecutionException e) {
			if (reportError) {
				Activator.reporter.logError("Refreshing context tree failed", e.getCause());
			}
		}
		return false;
	}
	
	/**
	 * Asks the service for the root context and gives up after 5 seconds. Any exception leaves
	 * rootContext null, which triggers a refresh of the children of "root" that creates the
	 * transport contexts.
	 */
	private void ensureTransportContexts(String rootContextId, boolean force, boolean forceSendEvents, 
			final IDetection detection, ISLSService connectivity) {
		// does our transport exist?
		TCFTask<ISLSService.Context> checkRootTask = TCFTaskFactory.INSTANCE.createGetContextTask(
				connectivity, rootContextId != null ? rootContextId : "root");
		ISLSService.Context rootContext = null;
		try {
			rootContext = checkRootTask.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {}
		if (rootContext == null) {
			// refresh the children of the root to create the transport contexts
			TCFTask<Void> rootTask = TCFTaskFactory.INSTANCE.createRefreshDeviceTreeTask(detection, "root", 
					IDetection.Depth.CHILDREN, force, forceSendEvents);
			try {
				rootTask.get(TIMEOUT_SECS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// we were cancelled
			} catch (TimeoutException e) {
				Activator.reporter.logError("Timed out refreshing device tree; may be incomplete", e);
			} catch (ExecutionException e) {
				Activator.reporter.logError("Refreshing context tree failed", e.getCause());
			}
		}
	}

	@Override
	public void fetchTree(IChannel tcfChannel) {
		IDetection detection = TCFServiceUtils.getServiceOrLog(tcfChannel, IDetection.class);
		if (detection == null) return;
		TCFTask<ISLSService.Context[]> task = TCFTaskFactory.INSTANCE.createReadDeviceTreeTask(detection);
		try {
			ISLSService.Context[] contexts = task.get(TIMEOUT_SECS, TimeUnit.SECONDS);
			setContextTree(contexts);
		} catch (InterruptedException e) {
			// we were cancelled
		} catch (TimeoutException e) {
			Activator.reporter.logError("timed out waiting for device tree; may be incomplete", e);
		} catch (ExecutionException e) {
			Activator.reporter.logError("Fetching context tree failed", e.getCause());
		}
	}
	
	@Override
	public void publishTree(IChannel tcfChannel, boolean sendEvents, boolean reset) {
		IDetection detection = TCFServiceUtils.getServiceOrLog(tcfChannel, 
				IDetection.class);
		if (detection == null) return;
		ISLSService.Context[] contexts = getContextTree();
		TCFTask<Void> task = TCFTaskFactory.INSTANCE.createWriteDeviceTreeTask(detection, sendEvents, reset, contexts);
		try {
			task.get(TIMEOUT_SECS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// we were cancelled
		} catch (TimeoutException e) {
			Activator.reporter.logError("timed out waiting to send device tree; may be incomplete", e);
		} catch (ExecutionException e) {
			Activator.reporter.logError("Sending context tree failed", e.getCause());
		}		
	}
	
	/**
	 * Walks each transport and its descendants depth first, so every parent precedes its children
	 * in the array that is written.
	 */
	private synchronized ISLSService.Context[] getContextTree() {
		List <ISLSService.Context> contexts = new ArrayList <ISLSService.Context> ();
		for (ITransportContext xprt: transportContexts.values().toArray(new ITransportContext[transportContexts.size()])) {
			gatherContexts(contexts, xprt);
		}
		return contexts.toArray(new ISLSService.Context[contexts.size()]);
	}
	
	/**
	 * Appends the context and then recurses into childMap; a null context or one without children
	 * ends that branch.
	 */
	private void gatherContexts(List <ISLSService.Context> contexts, ISLSService.Context context) {
		if (context == null) {
			return;
		}
		contexts.add(context);
		List <ISLSService.Context> kids = childMap.get(context.getID());
		if (kids == null) {
			return;
		}
		for (ISLSService.Context kid: kids) {
			gatherContexts(contexts, kid);
		}
	}
	
	@Override
	public void publishTreePath(IChannel tcfChannel, ISLSService.Context[] contexts, final boolean onlyAdd) {
		final Exception[] exception = new Exception[1];
		final ICompletion completion = new Completion();
		for (final ISLSService.Context context : contexts) {
			doPublishContext(tcfChannel, context, onlyAdd, completion, exception);
		}		
		completion.decrement();
		try {
			completion.await(10, TimeUnit.SECONDS); // allow for up to 10 seconds to send whole tree over
			if (exception[0] != null) {
				Activator.reporter.logError("failed to send context tree path; may be incomplete", exception[0]);
			}
		} catch (TimeoutException e) {
			Activator.reporter.logError("timed out waiting to send context tree path; may be incomplete", e);
		}
	}
	
	private void doPublishContext(IChannel tcfChannel, final ISLSService.Context context, final boolean onlyAdd,
			final ICompletion completion, final Exception[] exception) {
		// A context whose service can't be found is skipped before the completion is incremented,
		// so it doesn't hold up the wait.
		final ISLSService service = (ISLSService) TCFServiceUtils.getServiceOrLog(tcfChannel, 
				(String)context.getProperty("Service"));
		if (service == null) return;
		completion.increment();
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (onlyAdd) {
					service.addContext(context.getParentID(), context.getID(), context.getProperties(), new ISLSService.DoneAddContext() {
						@Override
						public void doneAddContext(IToken token, Exception error, String contextId) {
							completion.decrement();
						}
					});
				} else {
					service.addOrChangeContext(context.getProperties(),  new ISLSService.DoneCommand() {
						@Override
						public void doneCommand(IToken token, Exception error) {
							if (error != null) {
								exception[0] = error;
							}
							completion.decrement();
						}
					});
				}
			}
		});
	}

	/**
	 * The ID snapshot is taken under the lock, and the events are then sent without holding it.
	 * Removals are sent before additions, so in-use contexts survive the swap and are then
	 * overwritten by the incoming versions with the same ID.
	 */
	private void setContextTree(ISLSService.Context[] contexts) {
		String[] ids;
		synchronized (this) {
			ids = contextMap.keySet().toArray(new String[contextMap.size()]);
		}
		this.contextRemoved(ids);
		this.contextAdded(contexts);
	}
	
	@Override
	public boolean isEmpty() {
		// Reads contextMap directly, so no rebuild is needed.
		return contextMap.isEmpty();
	}
	
}
