/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a communication end point, described by
 * the peer attributes of the TCF Locator service ("ID", "Name", "TransportName", "Host", "Port").
 */
package org.eclipse.tcf.protocol;

import java.util.Map;

public interface IPeer {

    String ATTR_ID = "ID";
    String ATTR_NAME = "Name";
    String ATTR_TRANSPORT_NAME = "TransportName";
    String ATTR_IP_HOST = "Host";
    String ATTR_IP_PORT = "Port";

    /**
     * The project sets a peer's host and port under these names and reads them under ATTR_IP_HOST and
     * ATTR_IP_PORT: both name the same attributes.
     */
    String ATTR_HOST = ATTR_IP_HOST;
    String ATTR_PORT = ATTR_IP_PORT;

    Map<String, String> getAttributes();

    String getID();

    String getName();

    /**
     * Opens a new channel to this peer. Must be called on the dispatch thread; the channel reports
     * IChannelListener.onChannelOpened once the peer's Hello has arrived.
     */
    IChannel openChannel();
}
