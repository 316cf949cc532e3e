/*
 * Listens to the device agent session manager singleton on four listener lists: manager, session,
 * connection client and connect sequence. It registers itself in the constructor and unregisters
 * in dispose. Every callback handed an ICompletion calls decrement on it and does nothing else,
 * and all other callbacks are empty.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClientListener;

import java.util.Map;

/** Monitors the device agent session manager. */
public class DeviceAgentSessionManagerMonitor implements IDeviceAgentSessionManagerListener, IDeviceAgentSessionListener,
		IDeviceConnectionClientListener,
		IDeviceConnectSequenceListener
{
	
	/**
	 * Registration happens here, before any callback can arrive, and each of the four listeners
	 * stays registered until dispose is called.
	 */
	public DeviceAgentSessionManagerMonitor() {
		IDeviceAgentSessionManager.INSTANCE.addManagerListener(this);
		IDeviceAgentSessionManager.INSTANCE.addSessionListener(this);
		IDeviceAgentSessionManager.INSTANCE.addConnectionClientListener(this);
		IDeviceAgentSessionManager.INSTANCE.addConnectSequenceListener(this);
	}
	
	/**
	 * Removes the four registrations in the reverse order of the constructor; without this call
	 * the singleton manager keeps holding a reference to this monitor.
	 */
	public void dispose() {
		IDeviceAgentSessionManager.INSTANCE.removeConnectSequenceListener(this);
		IDeviceAgentSessionManager.INSTANCE.removeConnectionClientListener(this);
		IDeviceAgentSessionManager.INSTANCE.removeSessionListener(this);
		IDeviceAgentSessionManager.INSTANCE.removeManagerListener(this);
	}
	
	// IDeviceAgentSessionManagerListener
	public void sessionAdded(IDeviceAgentSession session) {
	}

	public void sessionRemoved(IDeviceAgentSession session) {
	}

	// IDeviceAgentSessionListener

	public void started(IDeviceAgentSession session, ICompletion completion) {
		completion.decrement();
	}

	public void preDispose(IDeviceAgentSession session, ICompletion completion) {
		completion.decrement();
	}

	public void disposed(IDeviceAgentSession session, Throwable error) {
	}
	
    public void deviceClientAdded(IDeviceAgentSession session, IConnectionClient client) {
    }

    public void deviceClientRemoved(IDeviceAgentSession session, IConnectionClient client) {
    }

    // IDeviceConnectionClientListener
    
	public void configureOptions(IConnectionClient client, Map<String, Object> connectOptions) {
	}

	public void connected(IConnectionClient client, ICompletion completion) {
		completion.decrement();
	}

	public void connectFailed(IConnectionClient client, Throwable throwable, ICompletion completion) {
		completion.decrement();
	}

	public void preDisconnect(IConnectionClient client, ICompletion completion) {
		completion.decrement();
	}

	public void disconnected(IConnectionClient client, ICompletion completion) {
		completion.decrement();
	}
}
