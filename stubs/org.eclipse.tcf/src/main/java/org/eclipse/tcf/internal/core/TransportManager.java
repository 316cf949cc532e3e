/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the list of open channels and the
 * listeners told of each channel that opens. Used on the dispatch thread only.
 */
package org.eclipse.tcf.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.Protocol;

public final class TransportManager {

    private static final List<IChannel> open_channels = new ArrayList<>();
    private static final List<Protocol.ChannelOpenListener> listeners = new ArrayList<>();

    private TransportManager() {
    }

    public static IChannel[] getOpenChannels() {
        return open_channels.toArray(new IChannel[open_channels.size()]);
    }

    public static void addChannelOpenListener(Protocol.ChannelOpenListener listener) {
        listeners.add(listener);
    }

    public static void removeChannelOpenListener(Protocol.ChannelOpenListener listener) {
        listeners.remove(listener);
    }

    public static void channelOpened(IChannel channel) {
        open_channels.add(channel);
        for (Protocol.ChannelOpenListener l : new ArrayList<>(listeners))
            l.onChannelOpen(channel);
    }

    public static void channelClosed(IChannel channel) {
        open_channels.remove(channel);
    }
}
