package com.pelnelio.ide.internal.tcf.agent.launching;

/**
 * Extends {@link DiscoveredDeviceAgent} providing information about an agent wrapping an already running
 * peer/application.
 */
public class RunningDeviceAgent extends DiscoveredDeviceAgent
{
    /**
     * Holds the already-running process data; its peer becomes this agent's peer.
     */
    private TCFSiAgentPeerManager.AgentProcessInfo info;

    /**
     * Constructor.
     *
     * @param info
     */
    public RunningDeviceAgent(TCFSiAgentPeerManager.AgentProcessInfo info)
    {
        super(info.peer);
        this.info = info;
    }

    @Override
    public String toString()
    {
        return "RunningDeviceAgent [pid=" + getProcessId() + ", port=" + getPort() + ", path=" + info.path + "]";
    }

    /**
     * Returns the PID of the process hosting this agent.
     *
     * @return
     */
    @Override
    public int getProcessId()
    {
        return info.pid;
    }

    /**
     * Returns the ID of the (valid) agent.
     *
     * @return
     */
    @Override
    public String getAgentID()
    {
        // Same "Description::pid" format as LaunchedDeviceAgent, so IDs of both kinds can be
        // compared.
        return getPeer().getAttributes().get("Description") + "::" + info.pid;
    }
}
