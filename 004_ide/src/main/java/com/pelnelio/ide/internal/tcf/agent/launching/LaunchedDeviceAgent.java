package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentManager;

import org.eclipse.tcf.protocol.IPeer;

/**
 * Extends {@link BaseDeviceAgent} providing information about an agent launched as part of pro-active search and
 * launch.
 */
public class LaunchedDeviceAgent extends BaseDeviceAgent
{

    /**
     * Its completion state drives isAlive and terminate, and its exit triggers removal from
     * DeviceAgentManager.
     */
    private IProcessMonitor monitor;
    /**
     * Supplies the pid and executable path. TCFLocatorPeerManager builds this with -1 for its
     * numeric fields.
     */
    private TCFSiAgentPeerManager.AgentProcessInfo info;

    /**
     * Constructor.
     *
     * @param peer
     * @param monitor
     * @param info
     */
    public LaunchedDeviceAgent(IPeer peer, IProcessMonitor monitor, TCFSiAgentPeerManager.AgentProcessInfo info)
    {
        super(peer);
        this.monitor = monitor;
        this.info = info;

        // drop this agent from the manager once its process exits
        monitor.addMonitor(new BaseProcessStreamMonitor()
        {
            @Override
            public void processExited(int code)
            {
                super.processExited(code);
                // Runs on every process exit, whether terminate was called or not. The agent is
                // dropped from DeviceAgentManager without waiting for any channel to close.
                DeviceAgentManager.INSTANCE.removeAgent(LaunchedDeviceAgent.this);
            }
        });
    }

    @Override
    public String toString()
    {
        return "LaunchedDeviceAgent [pid=" + getProcessId() + ", port=" + getPort() + ", path=" + info.path + "]";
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
        // Format is Description + "::" + pid, e.g. "agentX::1234". A missing Description attribute
        // becomes "null::1234" through string concatenation.
        return getPeer().getAttributes().get("Description") + "::" + info.pid;
    }

    /**
     * Returns <code>true</code> if this agent is running and functional, <code>false</code> if the agent is dead or
     * unresponsive.
     *
     * @return
     */
    @Override
    public boolean isAlive()
    {
        return !monitor.isCompleted();
    }

    /**
     * Terminates this agent.
     *
     * @return
     */
    @Override
    public boolean terminate()
    {
        monitor.terminate();

        // Success means only that the monitor reports a non-negative exit value after terminate.
        if (monitor.getExitValue() >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
