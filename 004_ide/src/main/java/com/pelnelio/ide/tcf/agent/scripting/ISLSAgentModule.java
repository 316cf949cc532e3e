package com.pelnelio.ide.tcf.agent.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener;
import com.pelnelio.ide.tcf.services.IDeviceContext;

import java.util.Collection;

import org.eclipse.tcf.protocol.IService;

/**
 * An easy to use module to connect to the Silicon Labs SLS Agent using TCF.
 *
 */
public interface ISLSAgentModule extends IScriptModule {

	/**
	 * This is the name which must you use to look up the module like this:<br>
	 * {@code var agent = $.module(Agent.name, Agent.version);}
	 */
	public static final String NAME = "agent"; //$NON-NLS-1$

	/**
	 * The version of the module, incremented in case of API breaks.
	 *
	 * @see #NAME
	 */
	public static final int VERSION = 0;

	/**
	 * Establish a new connection to the TCF agent. You must always dispose of
	 * the connection by {@link Session#close() closing it} once you are done
	 * with using the connection.
	 *
	 * @return a new session instance
	 */
	public Session connect() throws Throwable;

	/**
	 * Returns the deprecated Detection API; new code should use the newer detection API in the
	 * agent scripting module or IDeviceDetectionService instead.
	 */
	public Detection getDetection();

	/**
	 * Creates a wrapper around the given string, so that it can be passed to a
	 * service command which expects a binary data object.
	 *
	 * @param str the string to convert to binary
	 * @return the new magic binary object
	 * @see #binaryToString(Object)
	 */
	public Object stringToBinary(String str);
	/**
	 * Converts a binary data object previously replied by a service to a
	 * string. The binary has to really contain valid data, no checks will be
	 * made.
	 *
	 * @param binary the binary to string to convert back
	 * @return the string, if any, null otherwise
	 * @see #stringToBinary(String)
	 */
	public String binaryToString(Object binary);

	/**
	 * Receives the result of a service command.
	 */
	public interface Callback {

		/**
		 * Handle the command result.
		 *
		 * @param result the result, if any, null otherwise
		 * @param error the error, if any, null otherwise
		 */
		public void done(Object result, Object error);
	}

	/**
	 * A started command on a {@link Service}.
	 *
	 */
	public interface Command {

		/**
		 * Wait for the reply to the service command. This will block until
		 * either some reply is available or the {@link Service#getSession()
		 * session} is closed in which case null will be returned.
		 * <p>
		 * Note that when multiple {@link #awaitReply() concurrent calls to
		 * awaitReply} provide an ambiguous replies order (e.g. by not waiting
		 * immediately when the command is sent).
		 *
		 * @return the reply data, if any, null otherwise
		 */
		public Object awaitReply() throws Throwable;
	}

	/**
	 * An {@link EventListener} for private events which have to be specifically
	 * {@link Service#addListener(EventListener) added}.
	 *
	 */
	public interface EventListener {
		/**
		 * Called with the service that raised the event, the event name and its payload, for
		 * listeners added through Service.addListener.
		 */
		public void handleEvent(Service service, String event, Object data);
	}

	/**
	 * Represents a service offered by the SLS agent.
	 *
	 */
	public interface Service extends IService {
		/**
		 * The session this service came from; closing it ends any pending awaitReply on this
		 * service's commands, which then returns null.
		 */
		public Session getSession();

		/**
		 * Starts the named command with the given arguments; the result and error arrive through
		 * the callback, and the returned Command can also be used to block for the reply.
		 */
		public Command sendCommand(String command, Object[] argv, Callback callback) throws Throwable;

		/**
		 * Adds te given listener to the service. Events addressed to it are
		 * then passed to it.
		 *
		 * @param listener the listener to add
		 */
		public void addListener(EventListener listener);
		/**
		 * Removes the given listener from the service. Future events addressed
		 * to it are then no longer passed to it.
		 */
		public void removeListener(EventListener listener);

		public Object fetchChildren(Object item) throws Throwable;
	}

	/**
	 * @see #getDetection()
	 * @deprecated use new detection API in agent scripting module, or the IDeviceDetectionService class
	 */
	@Deprecated
	public interface Detection {

		/**
		 * The getters return what is already known, while the fetch methods query again and can
		 * fail with an Exception.
		 */
		public Object getCurrentDevices();
		public Object getCurrentSerialPorts();
		public Object fetchDevices() throws Exception;
		public Object fetchSerialPorts() throws Exception;

		public void refreshDevices();

		public void refreshSerialPorts();

		public void addListener(DetectionListener listener);
		public void removeListener(DetectionListener listener);
	}

	/**
	 * Adds no methods; it only narrows IDetectableListener so the same listener type can be
	 * registered with both Detection and Session.
	 */
	public interface DetectionListener extends IDetectableListener {
	}
	

	/**
	 * A session is used to access services.
	 * <p>
	 * Multiple threads can create multiple sessions which can offer different
	 * services over the same remote connection.
	 *
	 */
	public interface Session {
		/**
		 * Once a session is closed, blocking awaitReply calls are released and return null.
		 */
		public boolean isOpen();
		/**
		 * Closes the session, thereby freeing any possible registration to
		 * {@link #addListener(DetectionListener) listeners}. This will also break the
		 * {@link Command#awaitReply() blocking wait for any reply}.
		 */
		public void close() throws Throwable;

		public Object getServiceNames() throws Throwable;

		/**
		 * Looks up a single service by name; getServiceNames lists the names this session offers.
		 */
		public Service getService(String name) throws Throwable;

		public Object fetchConnectedDebugAdapters() throws Throwable;

		public Object fetchConnectedDevices(Object filter) throws Throwable;


		/**
		 * @param filter specifies what kind of devices are wanted
		 * @return the device (part or kit) info objects for all the devices that match {@code filter}, or null if either an error occurred or nothing could be solved
		 * @throws Throwable an error occurred while solving the devices
		 */
		public Collection<Object> detectDevicePartsAndKit(IDeviceContext filter) throws Throwable;


		// Force a refresh of the detected devices, either blocking or in the background.
		public void refreshDevicesSync();
		/**
		 * Unlike refreshDevicesSync, this returns without waiting for the refresh to finish.
		 */
		public void refreshDevicesAsync();


		/**
		 * Registers a {@link DetectionListener} that is notified of device
		 * attach and detach events until it is
		 * {@link #removeListener(DetectionListener) unregistered}.
		 * @see #removeListener(DetectionListener)
		 */
		public void addListener(DetectionListener listener);
		/**
		 * @see #addListener(DetectionListener)
		 */
		public void removeListener(DetectionListener listener);
	}
}
