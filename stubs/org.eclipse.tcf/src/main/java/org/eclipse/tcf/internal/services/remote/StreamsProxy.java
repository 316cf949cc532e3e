/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the proxy of a remote Streams service.
 */
package org.eclipse.tcf.internal.services.remote;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.services.IStreams;

public class StreamsProxy extends ServiceProxy implements IStreams {

    public StreamsProxy(IChannel channel) {
        super(channel);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public IToken subscribe(String stream_type, StreamsListener listener, DoneSubscribe done) {
        return new Command(channel, this, "subscribe", new Object[] { stream_type }) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);
                if (error == null) {
                    addEventHandler(listener, (name, a) -> {
                        if (!stream_type.equals(a[0]))
                            return;
                        if (name.equals("created"))
                            listener.created((String) a[0], (String) a[1], (String) a[2]);
                        else if (name.equals("disposed"))
                            listener.disposed((String) a[0], (String) a[1]);
                    });
                }
                done.doneSubscribe(token, error);
            }
        }.token;
    }

    @Override
    public IToken unsubscribe(String stream_type, StreamsListener listener, DoneUnsubscribe done) {
        return new Command(channel, this, "unsubscribe", new Object[] { stream_type }) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);
                if (error == null)
                    removeEventHandler(listener);
                done.doneUnsubscribe(token, error);
            }
        }.token;
    }

    @Override
    public IToken read(String stream_id, int size, DoneRead done) {
        return new Command(channel, this, "read", new Object[] { stream_id, size }) {
            @Override
            public void done(Exception error, Object[] args) {
                byte[] data = null;
                int lost_size = 0;
                boolean eos = false;
                if (error == null) {
                    data = JSON.toByteArray(args[0]);
                    error = toError(args[1]);
                    lost_size = ((Number) args[2]).intValue();
                    eos = Boolean.TRUE.equals(args[3]);
                }
                done.doneRead(token, error, lost_size, data, eos);
            }
        }.token;
    }

    @Override
    public IToken write(String stream_id, byte[] buf, int offset, int size, DoneWrite done) {
        return new Command(channel, this, "write", new Object[] { stream_id, size, new JSON.Binary(buf, offset, size) }) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);
                done.doneWrite(token, error);
            }
        }.token;
    }

    @Override
    public IToken connect(String stream_id, DoneConnect done) {
        return new Command(channel, this, "connect", new Object[] { stream_id }) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);
                done.doneConnect(token, error);
            }
        }.token;
    }

    @Override
    public IToken disconnect(String stream_id, DoneDisconnect done) {
        return new Command(channel, this, "disconnect", new Object[] { stream_id }) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);
                done.doneDisconnect(token, error);
            }
        }.token;
    }
}
