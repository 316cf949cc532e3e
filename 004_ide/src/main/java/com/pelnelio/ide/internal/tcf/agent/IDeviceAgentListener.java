package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;

/**
 * Lifecycle callbacks for agents. agentRemoved may arrive while the agent is still stopping.
 */
public interface IDeviceAgentListener {
	/** An agent was just created. */
	void agentCreated(IDeviceAgent agent);
	/** An agent is about to be removed or is being stopped as part of that removal. */
	void agentRemoved(IDeviceAgent agent);
}
