/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a communication channel between two peers.
 * All methods must be called on the TCF dispatch thread.
 */
package org.eclipse.tcf.protocol;

import java.util.Collection;

public interface IChannel {

    int STATE_OPENING = 0;
    int STATE_OPEN = 1;
    int STATE_CLOSED = 2;

    int getState();

    IPeer getRemotePeer();

    /** @return names of the services the remote peer announced in its Hello message. */
    Collection<String> getRemoteServices();

    /** @return the proxy of the named remote service, or null if the peer does not offer it. */
    IService getRemoteService(String name);

    /** Installs a proxy for a remote service; it replaces the default proxy of that name. */
    <V extends IService> void setServiceProxy(Class<V> service_interface, IService service_proxy);

    /** Sends a command; the listener gets the progress messages, the result or the failure. */
    IToken sendCommand(IService service, String name, byte[] args, ICommandListener done);

    void addChannelListener(IChannelListener listener);

    void removeChannelListener(IChannelListener listener);

    void addEventListener(IService service, IEventListener listener);

    void removeEventListener(IService service, IEventListener listener);

    /** Closes the channel in an orderly way. */
    void close();

    /** Closes the channel at once because of an error. */
    void terminate(Throwable error);

    interface IChannelListener {
        void onChannelOpened();

        void onChannelClosed(Throwable error);

        void congestionLevel(int level);
    }

    interface IEventListener {
        /**
         * @param name event name
         * @param data the event arguments, each a JSON text followed by a zero byte
         */
        void event(String name, byte[] data);
    }

    interface ICommandListener {
        void progress(IToken token, byte[] data);

        void result(IToken token, byte[] data);

        void terminated(IToken token, Exception error);
    }
}
