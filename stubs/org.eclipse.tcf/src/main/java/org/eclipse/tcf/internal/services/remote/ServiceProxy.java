/*
 * Stands in for the TCF client framework (org.eclipse.tcf): what the service proxies share — the
 * channel, decoding of context lists, and event listeners that decode their arguments.
 */
package org.eclipse.tcf.internal.services.remote;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.JSON;

abstract class ServiceProxy implements IService {

    final IChannel channel;
    private final Map<Object, IChannel.IEventListener> listeners = new HashMap<>();

    ServiceProxy(IChannel channel) {
        this.channel = channel;
    }

    interface EventHandler {
        void handle(String name, Object[] args) throws Exception;
    }

    /** Registers a channel listener for the client listener; a bad event terminates the channel. */
    void addEventHandler(Object listener, EventHandler handler) {
        IChannel.IEventListener l = (name, data) -> {
            try {
                handler.handle(name, JSON.parseSequence(data));
            } catch (Throwable x) {
                channel.terminate(x);
            }
        };
        listeners.put(listener, l);
        channel.addEventListener(this, l);
    }

    void removeEventHandler(Object listener) {
        IChannel.IEventListener l = listeners.remove(listener);
        if (l != null)
            channel.removeEventListener(this, l);
    }

    static String[] toStringArray(Object o) {
        if (o == null)
            return null;
        Collection<?> c = (Collection<?>) o;
        return c.toArray(new String[c.size()]);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** A remote context: its properties as sent by the agent. */
    static class Context {
        final Map<String, Object> props;

        Context(Map<String, Object> props) {
            this.props = props;
        }

        public String getID() {
            return (String) props.get("ID");
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + props;
        }
    }
}
