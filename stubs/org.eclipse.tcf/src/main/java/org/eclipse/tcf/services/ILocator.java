/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the Locator service, which knows the peers.
 */
package org.eclipse.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;

public interface ILocator extends IService {

    String NAME = "Locator";

    /** @return the known peers by ID. */
    Map<String, IPeer> getPeers();

    void addListener(LocatorListener listener);

    void removeListener(LocatorListener listener);

    interface LocatorListener {
        void peerAdded(IPeer peer);

        void peerChanged(IPeer peer);

        void peerRemoved(String id);

        void peerHeartBeat(String id);
    }
}
