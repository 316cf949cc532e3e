package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher;
import com.pelnelio.ide.internal.api.tcf.core.util.WaitForResult;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.tcf.core.AbstractPeer;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;
import org.eclipse.tcf.util.TCFTask;

/**
 * Finds agents through the TCF locator. Launching starts the process and then waits for the
 * locator to announce a matching local peer.
 */
public class TCFLocatorPeerManager extends BaseTCFPeerManager
{
    private static List<String> localIPAddresses;

    /**
     * Computed once per class load. On failure the error is logged and localIPAddresses is left
     * empty.
     */
    static
    {
        try
        {
            localIPAddresses = getLocalIPAddresses();
        }
        catch (CoreException e)
        {
            Activator.reporter.logError("Problem getting local IP addresses", e);
            localIPAddresses = new ArrayList<>();
        }
    }

    protected boolean isInternalLocalPeer(IPeer p)
    {
        // The in-process "TCFLocal" peer is skipped, so only external agents become candidates.
        return p.getID().equals("TCFLocal");
    }

    /**
     * Returns an array of peers complying to the given attribute map.
     *
     * @param serviceName             The name of a service the peer has to implement.
     * @param attributesToMatch       An attribute mapping the peer must implement. Should not be <code>null</code>. Can
     *                                be empty.
     * @param onlyFromLocalAgents     if true, only discovered agents already launched and running on the local host
     *                                will be considered. if false, peers of remote agents are considered as well.
     *
     * @return the array of peers that comply to the given attributes.
     *
     * @throws CoreException
     */
    protected IPeer[] getRunningPeers(
            final String serviceName,
            Map<String, String> attributesToMatch,
            boolean onlyFromLocalAgents)
            throws CoreException
    {
        return getRunningPeers(serviceName, attributesToMatch, onlyFromLocalAgents, false);
    }

    /**
     * Returns an array of peers complying to the given attribute map.
     *
     * @param serviceName             The name of a service the peer has to implement.
     * @param attributesToMatch       An attribute mapping the peer must implement. Should not be <code>null</code>. Can
     *                                be empty.
     * @param onlyFromLocalAgents     if true, only discovered agents already launched and running on the local host
     *                                will be considered. if false, peers of remote agents are considered as well.
     * @param stopWithFirstValidMatch if true, detection will stop with the first valid match found. See {@link
     *                                TCFLocatorPeerManager#isPeerValid(IPeer, String)}. if false, detection will be
     *                                performed on all peers and all peers valid will be returned.
     *
     * @return the array of peers that comply to the given attributes.
     *
     * @throws CoreException
     */
    protected IPeer[] getRunningPeers(
            final String serviceName,
            Map<String, String> attributesToMatch,
            boolean onlyFromLocalAgents,
            boolean stopWithFirstValidMatch)
            throws CoreException
    {
        List<IPeer> matchingPeers = new ArrayList<IPeer>();

        // Locator data must be read on the TCF dispatch thread. invokeAndWait blocks until the
        // candidate list is filled, so it is complete when read below.
        Protocol.invokeAndWait(new Runnable()
        {

            @Override
            public void run()
            {
                Collection<IPeer> peers = Protocol.getLocator().getPeers().values();
                for (IPeer p : peers)
                {
                    if (isInternalLocalPeer(p))
                    {
                        continue;
                    }
                    if (matchesAllAttributes(p.getAttributes(), attributesToMatch))
                    {
                        matchingPeers.add(p);
                    }
                }
            }
        });

        List<IPeer> validPeers = new ArrayList<>();

        List<String> runningLocalAgentPorts = new ArrayList<>();
        // Pool size is clamped to between 2 and 8, e.g. 0 candidates gives 2, 5 gives 5, and 20
        // gives 8.
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(2, Math.min(8, matchingPeers.size())));
        List<Callable<IPeer>> validityCallables = new ArrayList<>();
        for (final IPeer peer : matchingPeers)
        {
            boolean isLocalAgent = isInLocalAgent(peer);
            if (!isLocalAgent && onlyFromLocalAgents)
            {
                continue;
            }

            if (isLocalAgent)
            {
                String port = peer.getAttributes().get("Port");
                if (port != null)
                {
                    // Only the first peer seen per Port of a local agent is validated. Peers with
                    // no Port attribute are never deduplicated.
                    if (runningLocalAgentPorts.contains(port))
                    {
                        // multiple peers from the same agent. Ignore them
                        continue;
                    }
                    else
                    {
                        runningLocalAgentPorts.add(port);
                    }
                }

            }

            validityCallables.add(new Callable<IPeer>()
            {
                @Override
                public IPeer call() throws Exception
                {
                    if (isPeerValid(peer, serviceName))
                    {
                        return peer;
                    }
                    else
                    {
                        // Throwing rather than returning null makes invokeAny skip this peer. It
                        // also makes the matching invokeAll future fail with ExecutionException.
                        throw new OperationCanceledException("not a valid peer");
                    }
                }
            });
        }

        if (validityCallables.isEmpty())
        {
            return new IPeer[0];
        }

        try
        {
            if (stopWithFirstValidMatch)
            {
                try
                {
                    // invokeAny returns the first peer to pass validation within 10 seconds
                    // overall. If none passes, or time runs out, the exception is swallowed and
                    // the result is empty.
                    IPeer peer = executor.invokeAny(validityCallables, 10, TimeUnit.SECONDS);
                    if (peer != null)
                    {
                        validPeers.add(peer);
                    }
                }
                catch (InterruptedException | ExecutionException | TimeoutException e)
                {
                    if (e instanceof InterruptedException)
                    {
                        Thread.currentThread().interrupt();
                    }
                    // No peers found. All done.
                }
            }
            else
            {
                try
                {
                    // Tasks still running after 10 seconds are cancelled. Their futures then throw
                    // CancellationException and are left out of the result.
                    List<Future<IPeer>> validityFutures = executor.invokeAll(validityCallables, 10, TimeUnit.SECONDS);
                    for (Future<IPeer> future : validityFutures)
                    {
                        try
                        {
                            IPeer peer = future.get();
                            validPeers.add(peer);
                        }
                        catch (ExecutionException | CancellationException e)
                        {
                            // either cancelled or peer not valid. Ignore for now.
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    // Not peers found.
                }
            }
        }
        finally
        {
            try
            {
                executor.shutdown();
                // wait for threads to die completely, since they are referencing the outer class,
                // disallowing that to be garbage collected.
                executor.awaitTermination(0, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // interrupted while shutting down, report no peers
                return new IPeer[0];
            }
        }

        // Never null. Empty when no candidate matched, all checks failed, or the thread was
        // interrupted.
        return validPeers.toArray(new IPeer[validPeers.size()]);
    }

    /**
     * Opens a channel to the given peer to check whether it registers a given service name. That should be
     * sufficient to consider it valid. The check is performed quite fast with a timeout of 5 seconds.
     *
     * @param peer
     * @param serviceName
     *
     * @return
     */
    protected boolean isPeerValid(final IPeer peer, final String serviceName)
    {
        // Runs on the dispatch thread with a 5000 ms limit. An unanswered channel open counts as
        // invalid once the limit expires.
        @SuppressWarnings("serial")
        TCFTask<Boolean> task = new TCFTask<Boolean>(5000)
        {
            @Override
            public void run()
            {
                IChannel ch = getChannelForPeer(peer);

                if (ch != null)
                {
                    // A channel from createChannelForPeer is reused, so no second channel is
                    // opened to a peer that already has one.
                    assert ch.getState() == IChannel.STATE_OPEN;
                    // there already is a channel and it's open, check for service.
                    if (ch.getRemoteService(serviceName) != null)
                    {
                        done(true);
                    }
                    else
                    {
                        done(false);
                    }
                }
                else
                {
                    final IChannel channel = peer.openChannel();
                    IChannel.IChannelListener listener = new IChannel.IChannelListener()
                    {
                        @Override
                        public void onChannelOpened()
                        {
                            channel.close();
                            if (channel.getRemoteService(serviceName) != null)
                            {
                                done(true);
                            }
                            else
                            {
                                done(false);
                            }
                        }

                        @Override
                        public void onChannelClosed(Throwable error)
                        {
                            // Detaches on close so the temporary channel leaves no listener
                            // behind.
                            channel.removeChannelListener(this);
                        }

                        @Override
                        public void congestionLevel(int level)
                        {
                            // nothing to do here
                        }
                    };
                    channel.addChannelListener(listener);
                }
            }
        };

        try
        {
            // Any failure, including the 5 s timeout, falls through to disposing the peer and
            // reporting it invalid.
            return task.get();
        }
        catch (Exception e)
        {
            // ignore
        }
        // dispose this peer completely.
        // it will dispose all proxies, services, etc, from all channels;
        // it will also stop watchdog timer for peer activity
        Protocol.invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // dispose is not declared to the interface, but it's expected to be declared to the class
                    ((AbstractPeer)peer).dispose();
                }
                catch (AssertionError e){} // AbstractPeer#dispose()
            }
        });

        return false;
    }

    /**
     * Returns <code>true</code> if the given peer is served by any of the local agents.
     *
     * @param peer
     *
     * @return
     */
    protected boolean isInLocalAgent(IPeer peer)
    {
        final String ipHost = peer.getAttributes().get(IPeer.ATTR_IP_HOST);
        // Compares the peer's IP host attribute with addresses and host names collected at class
        // load. Interfaces added later are not recognised.
        return (localIPAddresses.contains(ipHost));
    }

    @Override
    public IDeviceAgent launchAgent(final ITCFAgentLauncher descriptor, int timeoutMs) throws CoreException
    {
        // These attributes must match the announced peer exactly as findAgents matches them.
        final Map<String, String> peerAttrs = descriptor.getPeerAttributes();

        WaitForResult<IPeer> waitForPeer = new WaitForResult<IPeer>()
        {
        };

        final ILocator.LocatorListener listener = new ILocator.LocatorListener()
        {
            @Override
            public void peerRemoved(String id)
            {
            }

            @Override
            public void peerHeartBeat(String id)
            {
            }

            @Override
            public void peerChanged(IPeer peer)
            {
            }

            @Override
            public void peerAdded(IPeer peer)
            {
                // A peer completes the wait only if it is on a local address and carries all
                // descriptor attributes. Peers from other hosts with the same attributes are
                // ignored.
                if (isInLocalAgent(peer) && matchesAllAttributes(peer.getAttributes(), peerAttrs))
                {
                    waitForPeer.setData(peer);
                }
            }
        };

        // register the listener before actually starting the process
        Protocol.invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                Protocol.getLocator().addListener(listener);
            }
        });

        IPeer launchedPeer = null;
        IProcessMonitor monitor = null;

        IProcessLauncher processLauncher = descriptor.createProcessLauncher();

        try
        {
            // launch the agent process
            try
            {
                monitor = descriptor.launch(processLauncher);
            }
            catch (Exception e)
            {
                throw Activator.reporter.newCoreException(
                        MessageFormat.format(
                                "Failed to launch the TCF agent that hosts peer \"{0}\". Cause: {1}",
                                descriptor.getPeerName(), e.getLocalizedMessage()), e);
            }
            // wait for the peer to be announced
            try
            {
                // A TimeoutException cause gets its own message without a chained cause. Every
                // other failure keeps the original exception.
                launchedPeer = waitForPeer.get();
            }
            catch (Exception e)
            {
                if (e.getCause() instanceof TimeoutException)
                {
                    throw Activator.reporter.newCoreException(
                            MessageFormat.format(
                                    "Timed out waiting for the launched TCF agent to make peer \"{0}\" available.",
                                    descriptor.getPeerName()), null);
                }
                else
                {
                    throw Activator.reporter.newCoreException(
                            MessageFormat.format(
                                    "Error waiting for the launched TCF agent to make peer \"{0}\" available. Cause: {1}",
                                    descriptor.getPeerName(), e.getLocalizedMessage()), e);
                }
            }

            // Recorded only after the peer was announced. A launch that fails or times out is
            // never added.
            launchedTcfAgentLaunchers.add(descriptor);
        }
        finally
        {
            // Runs on every path, including launch failures, so the locator never keeps a listener
            // from an earlier launch.
            Protocol.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    Protocol.getLocator().removeListener(listener);
                }
            });
        }

        // Process ID fields are -1 because this path never learns them. The path is the launcher's
        // executable in OS form.
        return new LaunchedDeviceAgent(launchedPeer, monitor,
                new TCFSiAgentPeerManager.AgentProcessInfo(-1, -1,
                        processLauncher.getLaunchParameters().getExecutable().toOSString()));
    }

    /**
     * Collects every address of every interface in textual form, plus the local host name and
     * canonical name. This lets IP host attributes given as either an address or a name match.
     */
    private static List<String> getLocalIPAddresses() throws CoreException
    {
        List<String> ret = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces = null;
        try
        {
            interfaces = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e)
        {
            throw Activator.reporter.newCoreException("Host is required to connect to a network but it isn't.");
        }
        while (interfaces.hasMoreElements())
        {
            NetworkInterface networkInterface = interfaces.nextElement();
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            while (addresses.hasMoreElements())
            {
                InetAddress addr = addresses.nextElement();
                ret.add(addr.getHostAddress());
            }
        }
        try
        {
            InetAddress localHost = InetAddress.getLocalHost();
            if (localHost != null)
            {
                ret.add(localHost.getHostName());
                ret.add(localHost.getCanonicalHostName());
            }
        }
        catch (UnknownHostException exc)
        {
            // Failing to resolve the local host only drops the two names; the interface addresses
            // are still returned.
            Activator.reporter.logError("", exc);
        }
        return ret;
    }

    @Override
    public IDeviceAgent[] findAgents(ITCFAgentLauncher launcher, int timeoutMs)
    {
        //first, search by attributes and validity
        List<IDeviceAgent> agents = new ArrayList<>();
        try
        {
            // Only local agents providing "RunControl" count, and every valid one is returned.
            // Scan errors are logged, and the result is never null.
            IPeer[] runningPeers = getRunningPeers("RunControl", launcher.getPeerAttributes(), true);
            for (IPeer running : runningPeers)
            {
                IDeviceAgent agent = new DiscoveredDeviceAgent(running);
                agents.add(agent);
            }
        }
        catch (CoreException e)
        {
            Activator.reporter.logError("Failed to scan discovered agents", e); //$NON-NLS-1$
        }

        return agents.toArray(new IDeviceAgent[agents.size()]);
    }

    /**
     * Searches then starts an agent using the given descriptor.
     *
     * @param launcher
     * @param timeoutMs
     *
     * @return
     */
    protected IDeviceAgent doFindOrLaunchPeer(ITCFAgentLauncher launcher, int timeoutMs) throws CoreException
    {
        //first, search by attributes and validity
        IPeer[] runningPeers = getRunningPeers("RunControl", launcher.getPeerAttributes(), true, true);
        // An already running valid agent is preferred. A new agent is launched only when none
        // responds within the search window.
        if (runningPeers.length > 0)
        {
            return new DiscoveredDeviceAgent(runningPeers[0]);
        }

        return launchAgent(launcher, timeoutMs);
    }
}
