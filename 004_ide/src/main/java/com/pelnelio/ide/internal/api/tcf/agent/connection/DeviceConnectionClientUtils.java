/*
 * Static queries over the connection clients returned by IDeviceAgentSessionManager.INSTANCE, each
 * filtered through a DeviceConnectionParams. The find methods return the matches, and the any
 * methods stop at the first match. The shortcuts for all connected clients or for one device set
 * ifConnected(true), so only clients whose isConnected is true count. confirmConnection uses that
 * lookup to decide whether a new client may take a device that is already in use.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.platform.core.StudioStatusPresenter;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.arbitration.IDeviceArbitrationPolicy;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public final class DeviceConnectionClientUtils {
	
	private DeviceConnectionClientUtils() {
	}
	
	/**
	 * Walks every client once and keeps those that match, in the manager's order. When nothing
	 * matches, the result is an empty array, not null.
	 */
	public static IConnectionClient[] findClientsMatching(DeviceConnectionParams params) {
		List<IConnectionClient> clients = new ArrayList<IConnectionClient>(1);
		for (IConnectionClient client : IDeviceAgentSessionManager.INSTANCE.getConnectionClients()) {
			if (params.matches(client)) {
				clients.add(client);
			}
		}
		return clients.toArray(new IConnectionClient[clients.size()]);
	}
	
	/**
	 * Same test as findClientsMatching, but returns as soon as one client matches.
	 */
	public static boolean anyClientsMatch(DeviceConnectionParams params) {
		for (IConnectionClient client : IDeviceAgentSessionManager.INSTANCE.getConnectionClients()) {
			if (params.matches(client)) {
				return true;
			}
		}
		return false;
	}
	
	public static IConnectionClient[] findConnectedClients() {
		return findClientsMatching(DeviceConnectionParams.create().ifConnected(true));
	}
	
	public static IConnectionClient[] findClientsConnectedTo(IDevice info) {
		return findClientsMatching(DeviceConnectionParams.create().forDevice(info).ifConnected(true));
	}
	
	public static IConnectionClient[] findClientsConnectedTo(IDeviceMemento info) {
		return findClientsMatching(DeviceConnectionParams.create().forDevice(info).ifConnected(true));
	}
	
	public static boolean anyClientsConnectedTo(IDevice info) {
		return anyClientsMatch(DeviceConnectionParams.create().forDevice(info).ifConnected(true));
	}
	
	public static boolean anyClientsConnectedTo(IDeviceMemento info) {
		return anyClientsMatch(DeviceConnectionParams.create().forDevice(info).ifConnected(true));
	}
	
	/**
	 * Passes when the device has no connected client. Otherwise each connected client that is an
	 * IDeviceConnectionClient is offered to the policies in order, and the first policy that
	 * accepts ends the search. If the varargs are empty, or no policy accepts, the user sees a
	 * dialog naming the first connected client and a cancel CoreException is thrown. On success
	 * the same client is returned; nothing is connected here.
	 */
	public static IDeviceConnectionClient confirmConnection(IDevice device, IDeviceConnectionClient client, 
		IConfirmationHandler confirmationHandler, IDeviceArbitrationPolicy... arbitrationPolicies) throws CoreException {
		// check for arbitration
		IConnectionClient[] connected = findClientsConnectedTo(device);
		if (connected.length > 0) {
			boolean resolved = false;
			for (IConnectionClient oldClient : connected) {
				if (oldClient instanceof IDeviceConnectionClient) {
					for (IDeviceArbitrationPolicy policy : arbitrationPolicies) {
						if (policy.canUpdateConnection(confirmationHandler, client, (IDeviceConnectionClient) oldClient)) {
							resolved = true;
							break;
						}
					}
				}
				if (resolved) {
					break;
				}
			}
			// Also reached when every connected client is a plain IConnectionClient, because the
			// policies are never asked about those.
			if (!resolved) {
				String msg = MessageFormat.format("The device ''{0}'' is currently in use ({1}).\n\nPlease disconnect from that session first.", 
					device.getLabel(), connected[0].getLabel());
				StudioStatusPresenter.showMessageDialog(1, client.getLabel(), msg);
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}		
		return client;
	}
	
	
}
