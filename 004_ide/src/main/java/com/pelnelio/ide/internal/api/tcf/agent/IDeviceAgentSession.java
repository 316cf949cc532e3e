package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.util.TCFTask;

/**
 * Represents an open session with a TCF-based agent and its attendant services.
 */

public interface IDeviceAgentSession extends ITCFServiceProvider {

	/** The name of the peer attribute that is set when the device declares debugging support. */
	public static final String PEER_ATTR_DEBUG_SUPPORT = "DebugSupport";
	
	/** The attribute value for the peer attribute that is set when the device declares Silicon Labs debugging support. */
	public static final String NAME_DEBUG_SUPPORT_PELNELIO = "Silicon Labs Debugger";	
	
	/** A property that can be set to specify the default adapter to use when connecting. */
	public static final String PROP_SLS_DEFAULT_ADAPTER_ID = "sls.default.adapter.id"; //$NON-NLS-1$
	
	/**
	 * Plugin ID for statuses raised by agent session code.
	 */
	public static final String STATUS_HANDLER_PLUGIN_ID = "com.pelnelio.ide.tcf.agent";   //$NON-NLS-1$
		
	/**
	 * Status codes 100 to 105 tell apart why a session or connection could not proceed; keep each
	 * value unique so handlers can distinguish them.
	 */
	public static final int CODE_INCOMPATIBLE_DEVICE = 100;
	public static final int CODE_AGENT_SESSION_IN_PROGRESS = 101;
	public static final int CODE_CONNECTION_SETUP = 102;
	public static final int CODE_DEVICE_INDETERMINATE = 103;
	public static final int CODE_DEVICE_SLEEPING = 104;
	public static final int CODE_DEVICE_LOCKED = 105;
	
	/**
	 * Retrieve session ID.
	 * @return The ID of the session
	 */
	int getSessionId();
	
	/**
	 * Display label for the session, separate from the numeric ID.
	 */
	String getLabel();
	
	/**
	 * Retrieves whether the session is still active.
	 */
	boolean isActive();
	
	/**
	 * Retrieve a reference to the underlying agent.
	 */
	IDeviceAgent getAgent();
	
	/**
	 * The TCF peer the session was opened against.
	 */
	IPeer getPeer();
	
	/**
	 * Channel to the agent; the remote proxies returned by getTCFService come from this channel.
	 */
	IChannel getChannel();
	
	ExecutorService getExecutor();
	
	/**
	 * Builds TCFTask instances that get(TCFTask, int) can run and wait on.
	 */
	TCFTaskFactory getTaskFactory();
	
	/**
	 * Retrieves a remote (proxied) TCF service of the channel indicated by the name.
	 * If the service does not exist or is null, an exception will be thrown.
	 * @see #getTCFService(Class)
	 */
	IService getTCFService(String name) throws CoreException;
	
	/**
	 * Retrieves a TCF proxy to the service indicated by the type T.  If the service does not exist or is null,
	 * an exception will be thrown.
	 * @return A remote TCF proxy exposing methods specified by T.
	 */
	<T> T getTCFService(Class<T> type) throws CoreException;
	
	/**
	 * Perform a task and wait for completion.
	 * Returns the value from the task, if it has one.
	 * @throws CoreException if the task ends with an error.
	 */
	public <T> T get(TCFTask<T> task, int timeout) throws CoreException;
	
	
	/**
	 * Add a connection client to the active session.
	 */
	void addConnectionClient(IConnectionClient client);
	
	/**
	 * Remove a connection client that was previously added to the session.
	 */
	void removeConnectionClient(IConnectionClient client);
	
	/**
	 * Clients added through addConnectionClient and not yet removed.
	 */
	IConnectionClient[] getConnectionClients();
	
	/**
	 * Connect with the active device for the session.
	 */
	public IDeviceConnectionClient connect(String clientLabel, String pluginId, IDevice expectedDevice, Map<String, String> messageVariableMap, Map<String, Object> connectOptions) throws CoreException;
	/**
	 * Connect with the active device for the session.
	 */
	public IDeviceConnectionClient connect(String clientLabel, String pluginId, IDevice expectedDevice, Map<String, Object> connectOptions) throws CoreException;
	
	
	/**
	 * Disconnects every connection client of this session; a failure is reported as a
	 * CoreException.
	 */
	public void disconnectAll() throws CoreException;
}
