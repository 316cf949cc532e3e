package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;

/**
 * Adapter for {@link IDeviceConnectionClientListener}.
 * 
 */
public class DeviceConnectionClientAdapter implements IDeviceConnectionClientListener
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClientListener#deviceClientAdded(com.pelnelio.ide.internal.api
	 * .tcf.agent.IDeviceAgentSession,
	 * com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient)
	 */
	@Override
	public void deviceClientAdded(IDeviceAgentSession session, final IConnectionClient client)
	{
		// ignore
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClientListener#deviceClientRemoved(com.pelnelio.ide.internal.api
	 * .tcf.agent.IDeviceAgentSession,
	 * com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient)
	 */
	@Override
	public void deviceClientRemoved(IDeviceAgentSession session, final IConnectionClient client)
	{
		// ignore
	}

}
