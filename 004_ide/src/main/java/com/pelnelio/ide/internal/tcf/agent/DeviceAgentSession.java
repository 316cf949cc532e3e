/*
 * Wraps one TCF channel to a device agent as a session that clients and services use. The
 * constructor wires a DeviceAgentSessionController with an inner listener, an optional trace
 * logger and the caller's listeners, then blocks until the channel starts. The inner listener
 * keeps the started, halted and channel fields in step with the channel and relays each lifecycle
 * step to the session manager and the shared context tree. Connection clients are registered
 * against the session and disconnected by dispose before the controller goes away, while TCF
 * services are fetched from the current channel, by name through a per-session cache.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentChannelListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.TCFServiceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.TCFTraceLogger;
import com.pelnelio.ide.internal.api.tcf.agent.connection.BaseConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.LabeledTCFTask;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.util.TCFTask;

@SuppressWarnings("restriction")
public class DeviceAgentSession implements IDeviceAgentSession {

	/** Global/shared counter for new sessions */
	private static int gSessionCount;

	/** This session's ID */
	private final int sessionId;

	/** Current TCF channel for this session, or null if not yet started up or now terminated */
	private IChannel tcfChannel;

	/** TCF task factory for tasks run on the current channel */
	private TCFTaskFactory taskFactory;

	/** Current TCF services fetched for the channel */
	private Map<String, IService> services;

	/** List of connection clients for this session. These will be automatically disconnected on dispose. */
	private ListenerList<IConnectionClient> connectionClients;

	/** Session controller */
	private DeviceAgentSessionController controller;

	/** Is the session currently in an active (started, un-halted and initialized) state? */
	protected volatile boolean started;

	/** Implies the session has ended */
	protected volatile boolean halted;

	/**
	 * Set once in the constructor; returned by getLabel, shown in toString and passed to the trace
	 * logger.
	 */
	private String label;

	/** The device agent creating this session */
	private IDeviceAgent agent;

	/**
	 * Converts TCF channel state listener calls into IDeviceAgentSession fires.
	 */
	private final class DeviceAgentSessionChannelListener implements IDeviceAgentChannelListener {

		/**
		 * Flags and channel are set before the fire, so listeners of sessionStarted already see an
		 * active session with a usable channel.
		 */
		public void started(IChannel channel, ICompletion completion) {

			halted = false;
			started = true;
			tcfChannel = channel; // channel is now available

			// The increment is released in the finally block, so the completion stays balanced
			// even when a listener or the context tree attach throws.
			completion.increment();
			try {
				((DeviceAgentSessionManager)IDeviceAgentSessionManager.INSTANCE).fireSessionStarted(DeviceAgentSession.this, completion);
				IContextTree.INSTANCE.attach(DeviceAgentSession.this);

			} finally {
				completion.decrement();
			}
		}

		/**
		 * Runs while the channel is still set, so predispose listeners and the context tree detach
		 * can still talk to the agent.
		 */
		public void stopping(ICompletion completion) {

			completion.increment();
			try {
				((DeviceAgentSessionManager)IDeviceAgentSessionManager.INSTANCE).fireSessionPredispose(DeviceAgentSession.this, completion);
				IContextTree.INSTANCE.detach(DeviceAgentSession.this);
			} finally {
				completion.decrement();
			}
		}

		/**
		 * Clearing the channel before the disposed fire makes isActive return false for those
		 * listeners; a null cause marks a normal stop.
		 */
		public void stopped() {

			halted = true;
			started = false;
			tcfChannel = null;
			((DeviceAgentSessionManager)IDeviceAgentSessionManager.INSTANCE).fireSessionDisposed(DeviceAgentSession.this, null);
		}

		/**
		 * Abnormal loss of the channel: logged, then reported as disposed with the failure as its
		 * cause.
		 */
		public void died(IChannel channel, Throwable throwable) {
			Activator.reporter.logError("Lost connection to agent", throwable);
			tcfChannel = null;
			((DeviceAgentSessionManager)IDeviceAgentSessionManager.INSTANCE).fireSessionDisposed(DeviceAgentSession.this, throwable);
		}
	}

	/**
	 * Constructs a new device agent session
	 * 
	 * @param agent The device agent to connect to to create this session
	 * @param label Name of the session (shown in UI)
	 * @param channelListeners List of any additional channel listeners to attach to this session
	 * @throws CoreException
	 */
	public DeviceAgentSession(IDeviceAgent agent, String label, ListenerList<IDeviceAgentChannelListener> channelListeners) throws CoreException {

		services = new HashMap<String, IService>();
		connectionClients = new ListenerList<IConnectionClient>();

		// Pre-increment, so the first session gets ID 1; the ID is the only state used by equals
		// and hashCode.
		sessionId = ++gSessionCount;
		taskFactory = new TCFTaskFactory();
		this.agent = agent;
		this.label = label;
		started = false;

		controller = new DeviceAgentSessionController(agent);
		// All listeners are added before start so that each of them receives the started call.
		controller.addListener(new DeviceAgentSessionChannelListener());

		if (TCFTraceLogger.isEnabled()) {
			controller.addListener(new TCFTraceLogger(label));
		}

		for (IDeviceAgentChannelListener listener : channelListeners) {
			controller.addListener(listener);
		}

		// On timeout the controller is disposed and nulled, so finalize will not dispose it again,
		// and the CoreException means no session object is returned.
		try {
			// block until the channel is created
			controller.start(15, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			controller.dispose();
			controller = null;
			throw Activator.reporter.newCoreException("Timed out getting channel for agent", e);
		}
	}

	public int hashCode() {

		// Only the session ID feeds the hash, matching equals; for ID 3 the result is 31 * 1 + 3 =
		// 34.
		final int prime = 31;
		int result = 1;
		result = prime * result + sessionId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so an instance of a subclass never equals a plain session with
		// the same ID.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeviceAgentSession other = (DeviceAgentSession)obj;
		if (sessionId != other.sessionId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("DeviceAgentSession [label=");
		sb.append(label);
		sb.append(", sessionId=");
		sb.append(sessionId);
		sb.append(", clients=");
		// Connected clients are listed by their own toString, separated by ", ".
		sb.append(TextUtils.catenateStrings(connectionClients.toArray(), ", "));
		sb.append("]");

		return sb.toString();
	}

	@Override
	protected void finalize() throws Throwable {

		// Dispose the controller in case dispose() was never called
		if (controller != null) {
			// The null check covers the timeout path in the constructor and an earlier dispose
			// call, both of which null the controller.
			controller.dispose();
		}
	}

	public void dispose() {

		// We MUST disconnect all registered connection clients
		for (IConnectionClient client : getConnectionClients()) {

			// Every connected client is disconnected, even one that does not allow
			// auto-disconnect; for that case an error with a short stack trace is logged first.
			if (client.isConnected()) {

				if (!client.canAutoDisconnect()) {
					Activator.reporter.logError("Connection client " + client + " not disconnected before disposing", ExceptionUtils.newMinimalStackException());
				}

				try {
					client.disconnect();
				} catch (CoreException e) {
					// A failed disconnect is logged and the loop goes on, so the remaining clients
					// and the controller are still disposed.
					Activator.reporter.logException(e);
					// Continue
				}
			}
		}

		connectionClients.clear();
		
		controller.dispose();
		controller = null;
	}

	/**
	 * @return This session's associated device agent
	 */
	public IDeviceAgent getAgent() {
		return agent;
	}

	/**
	 * @return The session label to show in the UI
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Is this session active/started?
	 * 
	 * @return Session activity state
	 */	
	public boolean isActive() {
		// The volatile field is read once into a local so the null check and getState use the same
		// channel even if a listener callback clears the field meanwhile.
		IChannel channel = tcfChannel;
		return channel != null && channel.getState() != IChannel.STATE_CLOSED && controller != null;
	}

	public int getSessionId() {
		return sessionId;
	}

	public IChannel getChannel() {
		return tcfChannel;
	}

	public IPeer getPeer() {
		return agent.getPeer();
	}

	public IConnectionClient[] getConnectionClients() {
		// Returns a snapshot, so dispose and disconnectAll can iterate while clients are removed.
		return ArrayUtils.toArray(IConnectionClient.class, connectionClients.toArray());
	}

	public void addConnectionClient(IConnectionClient client) {

		if (client == null) {
			throw new IllegalArgumentException();
		}

		// The client must be a BaseConnectionClient, or the cast below throws ClassCastException
		// after the client was already added.
		connectionClients.add(client);
		((BaseConnectionClient)client).setCurrentSession(this);
		((DeviceAgentSessionManager)IDeviceAgentSessionManager.INSTANCE).fireClientAdded(this, client);
	}

	public void removeConnectionClient(IConnectionClient client) {

		if (client == null) {
			throw new IllegalArgumentException();
		}

		((BaseConnectionClient)client).setCurrentSession(null);
		// The session link is cleared before removal, then listeners are told.
		connectionClients.remove(client);

		((DeviceAgentSessionManager)IDeviceAgentSessionManager.INSTANCE).fireClientRemoved(this, client);
	}

	public ExecutorService getExecutor() {
		
		// Null after dispose, since the controller is released there.
		if(controller == null) {
			return null;
		}


		return controller.getExecutor();
	}

	public <T extends IService> T getService(Class<T> service) throws CoreException {
		// Not cached, unlike getTCFService; each call asks the current channel.
		return TCFServiceUtils.getService(tcfChannel, service);
	}

	public IService getTCFService(String tcfServiceName) throws CoreException {

		// First lookup for a name fetches from the current channel and stores it; later calls
		// return the stored service.
		IService service = services.get(tcfServiceName);
		if (service == null) {
			service = TCFServiceUtils.getService(tcfChannel, tcfServiceName);
			services.put(tcfServiceName, service);
		}

		return service;
	}

	@SuppressWarnings("unchecked")
	public <T> T getTCFService(Class<T> tcfServiceClass) throws CoreException {
		// Maps the class to its TCF service name so both overloads share the same cache.
		return (T)getTCFService(TCFServiceUtils.getServiceName(tcfServiceClass));
	}

	public TCFTaskFactory getTaskFactory() {
		return taskFactory;
	}

	public <T> T get(TCFTask<T> task, int timeoutMs) throws CoreException {

		try {
			return task.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			
			// For a task labelled "Read memory" the message becomes "Read memory failed";
			// unlabelled tasks get a generic message.
			Throwable failure = e;
			String msg;
			if (task instanceof LabeledTCFTask) {
				msg = ((LabeledTCFTask<?>) task).getLabel() + " failed";
			} else {
				msg = "TCF command failed";
			}
			
			// A cancelled task is not logged; it falls through to the cancel status thrown at the
			// end.
			if (!task.isCancelled()) {
						    
				// One level of cause is unwrapped, so the logged failure is the underlying error
				// rather than the wrapper from task.get.
				if (failure.getCause()!=null)
					failure = failure.getCause();

				Activator.reporter.logError(msg, failure);
				throw Activator.reporter.newCoreException(msg, failure);
			}
		}
		
		throw new CoreException(Status.CANCEL_STATUS);
	}

	public IDeviceConnectionClient connect(String owner, String label, IDevice device, Map<String, String> connectionProperties, Map<String, Object> debugAdapterSpecificConnectProperties) throws CoreException {

		// Both checks fail before any client is created, so nothing needs undoing.
		if (device == null) {
			throw Activator.reporter.newCoreException("No device selected for " + label);
		}

		if (device.getMCU() == null) {
			throw Activator.reporter.newCoreException("No MCU detected on " + device.getLabel());
		}

		DeviceConnectionClient client = new DeviceConnectionClient(owner, label, device);
		// A null property map is accepted and simply skipped.
		if (connectionProperties != null) {
			for (Map.Entry<String, String> ent : connectionProperties.entrySet()) {
				client.setProperty(ent.getKey(), ent.getValue());
			}
		}

		// The client is registered before connecting so it already has this session; if connect
		// fails it is unregistered again and the original exception is rethrown.
		addConnectionClient(client);
		try {
			client.connect(debugAdapterSpecificConnectProperties);
			return client;
		} catch (CoreException e) {
			removeConnectionClient(client);
			throw e;
		}
	}

	public IDeviceConnectionClient connect(String owner, String label, IDevice device, Map<String, Object> debugAdapterSpecificConnectProperties) throws CoreException {
		// Delegates with an empty property map, so no client properties are set.
		return connect(owner, label, device, Collections.<String, String>emptyMap(), debugAdapterSpecificConnectProperties);
	}

	public void disconnectAll() throws CoreException {

		// An OK MultiStatus stays OK until a child error is added, so isOK tells whether any
		// disconnect failed.
		MultiStatus status = new MultiStatus("com.pelnelio.ide.tcf.agent", Status.OK, "Problems disconnecting from device(s)", null);
		for (IConnectionClient client : getConnectionClients()) {

			// A failure does not stop the loop; every client gets a disconnect attempt.
			try {
				client.disconnect();
			} catch (CoreException e) {
				status.add(e.getStatus());
			}
		}

		if (!status.isOK()) {
			// Report only the first failure
			throw new CoreException(status.getChildren()[0]);
		}
	}
}
