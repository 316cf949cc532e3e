package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;

/**
 * Peer manager contract. INSTANCE picks the implementation: locator-based discovery, or launching
 * agents through ITCFAgentLauncher.
 */
public interface ITCFPeerManager
{
    /**
     * When true, clasic locator-based (searching) will be used to discover agents instead of only launched {@link
     * ITCFAgentLauncher launchers}
     */
    public static final String SIAGENT_LAUNCH_CLASSIC = "siagent.launch.classic";

    /**
     * The singleton instance of the {@link ITCFPeerManager}.
     */
    public static final ITCFPeerManager INSTANCE = System.getProperty(SIAGENT_LAUNCH_CLASSIC) != null &&
            !"false".equals(System.getProperty(SIAGENT_LAUNCH_CLASSIC)) ? new TCFLocatorPeerManager() :
            new TCFSiAgentPeerManager();

    /**
     * Searches for agents matching the given descriptor. The search will look for existing running peers matching the
     * given descriptor only and will not launch any new agents.
     *
     * @param agentlauncher The agent descriptor to match, should never be <code>null</code> or IDeviceAgent.NONE.
     * @param timeoutMs     The maximum timeout for all peers to respond to validity checks.
     *
     * @return An array containing all matching agents that are currently running in the system. Will never be
     * <code>null</code>. Can be empty.
     */
    public abstract IDeviceAgent[] findAgents(ITCFAgentLauncher agentlauncher, int timeoutMs);

    /**
     * Launches an agent using the given descriptor and returns it.
     *
     * @param agentLauncher
     * @param timeoutMs     the maximum to wait for a peer to be made available
     *
     * @return the {@link IDeviceAgent} hosting a peer that matches the given descriptor, never <code>null</code>.
     *
     * @throws CoreException
     */
    public abstract IDeviceAgent launchAgent(ITCFAgentLauncher agentLauncher, int timeoutMs) throws CoreException;

    /**
     * Kills all launched peers. Does nothing to {@link IDeviceAgent}s working in discovery mode.
     */
    public abstract void shutdown();

    /**
     * Adds a peer channel listener.
     *
     * @param listener
     */
    public abstract void addChannelListener(ITCFPeerChannelListener listener);

    /**
     * Removes a peer channel listener.
     *
     * @param listener
     */
    public abstract void removeChannelListener(ITCFPeerChannelListener listener);

    /**
     * Creates a new channel for the given peer and notifies peer channel listeners upon opening and closing the
     * channel.
     *
     * @param peer
     *
     * @return
     *
     * @throws CoreException
     */
    public abstract IChannel createChannelForPeer(IPeer peer) throws CoreException;

    /**
     * Returns a channel previously opened for the given peer via {@link ITCFPeerManager#createChannelForPeer(IPeer)}
     * or <code>null</code>
     *
     * @param peer
     *
     * @return
     */
    public IChannel getChannelForPeer(IPeer peer);

    /**
     * Callback for channels opened through createChannelForPeer. It is notified once on open and
     * once on close of each such channel.
     */
    public interface ITCFPeerChannelListener
    {

        /**
         * Notification that a channel for the given peer was opened.
         *
         * @param peer    The peer whose channel was opened.
         * @param channel The channel that was opened.
         */
        public void peerChannelOpened(IPeer peer, IChannel channel);

        /**
         * Notification that a channel for the given peer was closed.
         *
         * @param peer    The peer whose channel was closed.
         * @param channel The channel that was closed.
         * @param error   The cause for the channel close, if any. May be <code>null</code>.
         */
        public void peerChannelClosed(IPeer peer, IChannel channel, Throwable error);

    }

}
