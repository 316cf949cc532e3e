/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a peer known to the local Locator service.
 * Creating one (on the dispatch thread) adds it to Protocol.getLocator().getPeers(); dispose() removes it.
 * Channels to it are TCP connections to its "Host" and "Port" attributes.
 */
package org.eclipse.tcf.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.internal.core.LocatorService;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;

public class AbstractPeer implements IPeer {

    private final Map<String, String> attrs;

    public AbstractPeer(Map<String, String> attrs) {
        this.attrs = Collections.unmodifiableMap(new HashMap<>(attrs));
        LocatorService.getInstance().addPeer(this);
    }

    @Override
    public Map<String, String> getAttributes() {
        return attrs;
    }

    @Override
    public String getID() {
        return attrs.get(ATTR_ID);
    }

    @Override
    public String getName() {
        return attrs.get(ATTR_NAME);
    }

    @Override
    public IChannel openChannel() {
        String transport = attrs.get(ATTR_TRANSPORT_NAME);
        if (transport != null && !transport.equals("TCP"))
            throw new IllegalArgumentException("Unsupported transport: " + transport);
        return new ChannelTCP(this, attrs.get(ATTR_IP_HOST), Integer.parseInt(attrs.get(ATTR_IP_PORT)));
    }

    /** Removes the peer from the local Locator service. */
    public void dispose() {
        LocatorService.getInstance().removePeer(this);
    }

    @Override
    public String toString() {
        return "Peer " + attrs;
    }
}
