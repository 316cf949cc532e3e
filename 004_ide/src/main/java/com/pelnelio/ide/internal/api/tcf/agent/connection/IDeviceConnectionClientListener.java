/*
 * Receives a call when a connection client is added to or removed from a device agent session.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;

public interface IDeviceConnectionClientListener {
	
	public void deviceClientAdded(IDeviceAgentSession session, IConnectionClient client);
	public void deviceClientRemoved(IDeviceAgentSession session, IConnectionClient client);
	
}
