/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the local Locator service. It knows the
 * peers created in this process and tells its listeners when one is added, replaced or removed.
 * (Network discovery of peers is not part of this stand-in.) Used on the dispatch thread only.
 */
package org.eclipse.tcf.internal.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.services.ILocator;

public class LocatorService implements ILocator {

    private static final LocatorService instance = new LocatorService();

    private final Map<String, IPeer> peers = new LinkedHashMap<>();
    private final List<LocatorListener> listeners = new ArrayList<>();

    public static LocatorService getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, IPeer> getPeers() {
        return Collections.unmodifiableMap(peers);
    }

    @Override
    public void addListener(LocatorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(LocatorListener listener) {
        listeners.remove(listener);
    }

    public void addPeer(IPeer peer) {
        IPeer old = peers.put(peer.getID(), peer);
        for (LocatorListener l : new ArrayList<>(listeners)) {
            if (old == null)
                l.peerAdded(peer);
            else
                l.peerChanged(peer);
        }
    }

    public void removePeer(IPeer peer) {
        if (peers.get(peer.getID()) != peer)
            return;
        peers.remove(peer.getID());
        for (LocatorListener l : new ArrayList<>(listeners))
            l.peerRemoved(peer.getID());
    }
}
