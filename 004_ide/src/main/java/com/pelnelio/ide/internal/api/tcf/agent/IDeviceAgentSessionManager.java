/*
 * Declares how callers create, list and dispose agent sessions, starting from an agent, a device
 * or capability constraints. It also offers add and remove pairs for four listener kinds: session
 * listeners receive started, preDispose and disposed callbacks, manager listeners receive
 * sessionAdded and sessionRemoved, and connection-client and connect-sequence listeners receive
 * connection events.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClientListener;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentSessionManager;

import org.eclipse.core.runtime.CoreException;

/**
 * The session manager maintains the lifecycle of agent sessions exposed to clients.
 */
public interface IDeviceAgentSessionManager {

	/**
	 * The single shared manager is created when this interface is first initialized, so every
	 * caller going through INSTANCE works with the same object.
	 */
	public static final IDeviceAgentSessionManager INSTANCE = new DeviceAgentSessionManager();
	
	public void addSessionListener(IDeviceAgentSessionListener listener);
	
	public void removeSessionListener(IDeviceAgentSessionListener listener);
	
	public IDeviceAgentSession createSession(String sessionName, IDeviceAgent agent) throws CoreException;
	
	public IDeviceAgentSession createSession(String sessionName, IDevice device) throws CoreException;
	
	/**
	 * The constraints are varargs, so a call that passes none hands over an empty array, not null.
	 */
	public IDeviceAgentSession createSession(String sessionName, ICapabilityCheck... capabilityConstraints) throws CoreException;
	
	public void disposeSession(IDeviceAgentSession session);
	
	public IDeviceAgentSession[] getActiveSessions();
	
	public void addManagerListener(IDeviceAgentSessionManagerListener listener);
	
	public void removeManagerListener(IDeviceAgentSessionManagerListener listener);
	
	public IConnectionClient[] getConnectionClients();
	
	public void addConnectionClientListener(IDeviceConnectionClientListener listener);
	
	public void removeConnectionClientListener(IDeviceConnectionClientListener listener);
	
	public void addConnectSequenceListener(IDeviceConnectSequenceListener listener);
	
	public void removeConnectSequenceListener(IDeviceConnectSequenceListener listener);
	
}
