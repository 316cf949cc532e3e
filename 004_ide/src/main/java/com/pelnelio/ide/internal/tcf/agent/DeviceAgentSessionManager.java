/*
 * Keeps the registry of device agent sessions and relays lifecycle events to four separate
 * listener lists. Sessions are obtained from an agent, which DeviceAgentManager picks or starts
 * from a device or from capability checks; the agent creates the session, and this class registers
 * it and announces it to manager listeners. Disposal goes back through the session's own agent
 * before the session is unregistered. The fire methods that take a completion increment it once
 * per listener before calling that listener, then decrement it in a finally block, so the caller's
 * wait can end only when every listener has signalled.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.ListenerList.IFire;
import com.pelnelio.ide.internal.api.tcf.agent.CapabilityCheckDeviceInUse;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManagerListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClientListener;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.detection.DeviceToTCFConverter;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFToDeviceConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class DeviceAgentSessionManager implements IDeviceAgentSessionManager {

	/**
	 * Synchronized because sessions are added, removed and read from different callers; membership
	 * here is also what disposeSession checks before acting.
	 */
	private List<IDeviceAgentSession> sessions  = Collections.synchronizedList(new ArrayList<IDeviceAgentSession>());

	private ListenerList<IDeviceAgentSessionListener> sessionListeners = new ListenerList<>();
	private ListenerList<IDeviceAgentSessionManagerListener> managerListeners = new ListenerList<>();
	private ListenerList<IDeviceConnectionClientListener> clientListeners = new ListenerList<>();	
	private ListenerList<IDeviceConnectSequenceListener> connectListeners = new ListenerList<>();	

	public DeviceAgentSessionManager() {
		// Every manager starts with a StatusServiceHandler session listener, registered before any
		// caller can add its own.
		sessionListeners.add(new StatusServiceHandler());
	}

	@Override
	public void addSessionListener(IDeviceAgentSessionListener listener) {
		sessionListeners.add(listener);
	}

	@Override
	public void removeSessionListener(IDeviceAgentSessionListener listener) {
		sessionListeners.remove(listener);
	}

	protected void registerSession(final IDeviceAgentSession session) {
		// The session is added before manager listeners are notified, so a listener that calls
		// getActiveSessions from sessionAdded already sees it.
		sessions.add(session);
		managerListeners.fire(new IFire<IDeviceAgentSessionManagerListener>() {
			@Override
			public void fire(IDeviceAgentSessionManagerListener listener) {
				listener.sessionAdded(session);
			}
		});
	}

	protected void removeSession(final IDeviceAgentSession session) {
		// Removal also happens before notification, so sessionRemoved listeners no longer find the
		// session among the active ones.
		sessions.remove(session);
		managerListeners.fire(  new IFire<IDeviceAgentSessionManagerListener>() {
			@Override
			public void fire(IDeviceAgentSessionManagerListener listener) {
				listener.sessionRemoved(session);
			}
		});
	}
	
	@Override
	public IDeviceAgentSession createSession(String label, IDeviceAgent agent) throws CoreException {
		// The agent builds the session; this overload only registers it, so each session created
		// through the manager is tracked.
		IDeviceAgentSession session = agent.createSession(label);
		registerSession(session);
		return session;
	}

	@Override
	public IDeviceAgentSession createSession(String label, IDevice device) throws CoreException {
		if (device == null) {
			// A null device delegates to the varargs overload with no checks, which ends up as
			// ensureAgent(null, an empty array).
			return createSession(label);
		} else {
			// Two capability checks go to the agent lookup: one bound to this device with
			// ifInUse(true) and mustMatch(false), and one with no settings.
			ICapabilityCheck[] checks = new  ICapabilityCheck[] { 
				CapabilityCheckDeviceInUse.create().forDevice(device).ifInUse(true).mustMatch(false),
				CapabilityCheckDeviceInUse.create()
			};

			IDeviceAgent agent = DeviceAgentManager.INSTANCE.ensureAgent(device, checks);
			IDeviceAgentSession session = createSession(label, agent);
			// if the device is not sourced from tcf, re-publish it on the session.
			com.pelnelio.foundation.device.IDevice fdevice = device.getDevice();
			// Devices that did not come from the TCF adapter domain are pushed onto the new
			// session, so the session knows about them as well.
			if (!DeviceIdentifier.isDeviceSourcedFrom(fdevice, TCFToDeviceConverter.adapterDeviceDomain)) {
				DeviceToTCFConverter.INSTANCE.publishDevice(session, fdevice);
			}
			return session;
		}
	}

	@Override
	public IDeviceAgentSession createSession(String label, ICapabilityCheck ... capabilityChecks) throws CoreException {
		// With no device, the agent is chosen only by the given checks; an empty varargs call
		// passes an empty array.
		IDeviceAgent agent = DeviceAgentManager.INSTANCE.ensureAgent(null, capabilityChecks);
		return createSession(label, agent);
	}

	@Override
	public void disposeSession(IDeviceAgentSession session) {
		// first verify that this session is actually registered here.
		if (sessions.contains(session)) {
			// let the agent dispose the session, then unregister it.
			session.getAgent().disposeSession(session);
			// Unregistering happens after the agent has disposed the session; a second call for
			// the same session does nothing because contains then fails.
			removeSession(session);
		}
	}

	@Override
	public IDeviceAgentSession[] getActiveSessions() {
		// Returns a new array, so callers can iterate it while sessions are added or removed.
		return sessions.toArray(new IDeviceAgentSession[sessions.size()]);
	}
	
	@Override
	public void addManagerListener(IDeviceAgentSessionManagerListener listener) {
		managerListeners.add(listener);
	}

	@Override
	public void removeManagerListener(IDeviceAgentSessionManagerListener listener) {
		managerListeners.remove(listener);
	}
	
	@Override
	public void addConnectionClientListener(IDeviceConnectionClientListener listener) {
		clientListeners.add(listener);
	}

	@Override
	public void removeConnectionClientListener(IDeviceConnectionClientListener listener) {
		clientListeners.remove(listener);
	}

	@Override
	public void addConnectSequenceListener(IDeviceConnectSequenceListener listener) {
		connectListeners.add(listener);
	}

	@Override
	public void removeConnectSequenceListener(IDeviceConnectSequenceListener listener) {
		connectListeners.remove(listener);
	}

	/**
	 * Listeners are called synchronously, but each may finish later by signalling the completion
	 * it received; the finally decrement releases the caller's own count even if a listener
	 * throws.
	 */
	public void fireSessionStarted(final IDeviceAgentSession session, final ICompletion completion) {
		try {
			sessionListeners.fire(new IFire<IDeviceAgentSessionListener>() {
				@Override
				public void fire(IDeviceAgentSessionListener listener) {
					completion.increment();
					listener.started(session, completion);
				}
			});
		} finally { 
			completion.decrement();
		}
	}
	
	/**
	 * Same counting as fireSessionStarted, but sent with fireReverse, so the caller can wait until
	 * every listener has prepared for disposal before the session is torn down.
	 */
	public void fireSessionPredispose(final IDeviceAgentSession session, final ICompletion completion) {
		try {
			sessionListeners.fireReverse(new IFire<IDeviceAgentSessionListener>() {
				@Override
				public void fire(IDeviceAgentSessionListener listener) {
					completion.increment();
					listener.preDispose(session, completion);
				}
			});
		} finally { 
			completion.decrement();
		}
	}

	/**
	 * No completion here: by the time disposed is sent the session is gone, so listeners are only
	 * informed, and error may carry the cause.
	 */
	public void fireSessionDisposed(final IDeviceAgentSession session, final Throwable error) {
		sessionListeners.fireReverse(new IFire<IDeviceAgentSessionListener>() {
			@Override
			public void fire(IDeviceAgentSessionListener listener) {
				listener.disposed(session, error);
			}
		});
	}
	
	public void fireClientAdded(final IDeviceAgentSession session, final IConnectionClient client) {
		clientListeners.fire(new IFire<IDeviceConnectionClientListener> () {
			@Override
			public void fire(IDeviceConnectionClientListener listener) {
				listener.deviceClientAdded(session, client);
			}
		});
	}

	public void fireClientRemoved(final IDeviceAgentSession session, final IConnectionClient client) {
		clientListeners.fireReverse(new IFire<IDeviceConnectionClientListener> () {
			@Override
			public void fire(IDeviceConnectionClientListener listener) {
				listener.deviceClientRemoved(session, client);
			}
		});
	}

	public void fireDeviceConfigureOptions(final IConnectionClient connectionClient,
			final Map<String, Object> options) {
		// Each listener receives the same map instance in turn, so any option one listener puts
		// there is visible to the listeners after it.
		connectListeners.fire(new IFire<IDeviceConnectSequenceListener>() {
			@Override
			public void fire(IDeviceConnectSequenceListener listener) {
				listener.configureOptions(connectionClient, options);
			}
		});
	}

	/**
	 * Each listener increments before connectFailed runs, so a listener that signals at once
	 * cannot drive the count to zero while others are still to be called.
	 */
	public void fireDeviceConnectFailed(final IConnectionClient connectionClient, final Throwable throwable, final Completion completion) {
		try {
			connectListeners.fireReverse(new IFire<IDeviceConnectSequenceListener>() {
				@Override
				public void fire(IDeviceConnectSequenceListener listener) {
					completion.increment();
					listener.connectFailed(connectionClient, throwable, completion);
				}
			});
		} finally {
			completion.decrement();
		}
	}
	
	public void fireDeviceConnected(final IConnectionClient connectionClient, final Completion completion ) {
		try {
			connectListeners.fire(new IFire<IDeviceConnectSequenceListener>() {
				@Override
				public void fire(IDeviceConnectSequenceListener listener) {
					completion.increment();
					listener.connected(connectionClient, completion);
				}
			});
		} finally {
			completion.decrement();
		}
	}

	public void fireDevicePreDisconnect(final IConnectionClient connectionClient, final Completion completion) {
		try {
			connectListeners.fireReverse(new IFire<IDeviceConnectSequenceListener>() {
				@Override
				public void fire(IDeviceConnectSequenceListener listener) {
					completion.increment();
					listener.preDisconnect(connectionClient, completion);
				}
			});
		} finally {
			completion.decrement();
		}
	}

	public void fireDeviceDisconnected(final IConnectionClient connectionClient, final Completion completion) {
		try {
			connectListeners.fireReverse(new IFire<IDeviceConnectSequenceListener>() {
				@Override
				public void fire(IDeviceConnectSequenceListener listener) {
					completion.increment();
					listener.disconnected(connectionClient, completion);
				}
			});
		} finally {
			completion.decrement();
		}
	}

	@Override
	public IConnectionClient[] getConnectionClients() {
		List<IConnectionClient> clients = new ArrayList<>();
		// Iterates over a snapshot so concurrent register or remove cannot break the loop.
		for (IDeviceAgentSession session: sessions.toArray(new IDeviceAgentSession[sessions.size()])) {
			// Null entries in the list are skipped rather than failing the whole collection.
			if (session != null) {
				IConnectionClient[] sessionClients = session.getConnectionClients();
				clients.addAll(Arrays.asList(sessionClients));
			}
		}
		return clients.toArray(new IConnectionClient[clients.size()]);
	}

}
