/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a channel speaking the TCF protocol over a
 * byte stream. Wire format (TCF specification): each message is
 *   C 0 token 0 service 0 command 0 args...   command
 *   R 0 token 0 args...                       result
 *   P 0 token 0 args...                       intermediate (progress) result
 *   N 0 token 0                               command not recognized
 *   E 0 service 0 event 0 args...             event
 *   F 0 level 0                               flow control
 * where every argument is a JSON text followed by a zero byte, and the message ends with the marker
 * 0x03 0x01. A 0x03 byte inside a message is sent as 0x03 0x00; 0x03 0x02 ends the stream; 0x03 0x03,
 * a length (7-bit groups, low first) and that many raw bytes carry a block of unescaped data.
 * Tokens are decimal numbers. The channel is open when the peer's "E Locator Hello [services]" event
 * has arrived; this side announces its own services the same way.
 * All methods run on the TCF dispatch thread; a reader and a writer thread move the bytes.
 */
package org.eclipse.tcf.core;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.tcf.internal.core.TransportManager;
import org.eclipse.tcf.internal.services.remote.GenericProxy;
import org.eclipse.tcf.internal.services.remote.MemoryProxy;
import org.eclipse.tcf.internal.services.remote.RegistersProxy;
import org.eclipse.tcf.internal.services.remote.RunControlProxy;
import org.eclipse.tcf.internal.services.remote.StreamsProxy;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.protocol.Protocol;

public abstract class AbstractChannel implements IChannel {

    /** Sees every message that goes through the channel, on the dispatch thread. */
    public interface TraceListener {
        void onMessageReceived(char type, String token, String service, String name, byte[] data);

        void onMessageSent(char type, String token, String service, String name, byte[] data);

        void onChannelClosed(Throwable error);
    }

    /** This side offers the Locator (it answers no commands) and accepts raw binary data. */
    private static final String[] LOCAL_SERVICES = { "Locator", "ZeroCopy" };

    private static final int ESC = 3;
    private static final byte[] END_OF_STREAM = {};
    private static final byte[] STOP = {};

    private final IPeer remote_peer;
    private volatile int state = STATE_OPENING;
    private final List<String> remote_service_names = new ArrayList<>();
    private final Map<String, IService> remote_services = new HashMap<>();
    private final List<IChannelListener> channel_listeners = new ArrayList<>();
    private final Map<String, List<IEventListener>> event_listeners = new HashMap<>();
    private final Map<String, Pending> out_tokens = new LinkedHashMap<>();
    private final List<TraceListener> trace_listeners = new ArrayList<>();
    private final BlockingQueue<byte[]> out_queue = new LinkedBlockingQueue<>();
    private int token_count;

    private static class Token implements IToken {
        final String id;

        Token(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    private static class Pending {
        final Token token;
        final String service;
        final String name;
        final ICommandListener listener;

        Pending(Token token, String service, String name, ICommandListener listener) {
            this.token = token;
            this.service = service;
            this.name = name;
            this.listener = listener;
        }
    }

    private static class Message {
        char type;
        String token;
        String service;
        String name;
        byte[] data;
    }

    protected AbstractChannel(IPeer remote_peer) {
        this.remote_peer = remote_peer;
    }

    /** Closes the underlying connection; called once the channel is closed. */
    protected abstract void closeTransport();

    /** Starts the protocol on a connected transport; may be called from any thread. */
    protected void start(InputStream inp, OutputStream out) {
        Thread writer = new Thread(() -> writeLoop(out), "TCF Channel Writer: " + remote_peer.getID());
        writer.setDaemon(true);
        writer.start();
        Thread reader = new Thread(() -> readLoop(inp), "TCF Channel Reader: " + remote_peer.getID());
        reader.setDaemon(true);
        reader.start();
        Protocol.invokeLater(() -> {
            if (state == STATE_CLOSED)
                return;
            try {
                sendMessage('E', null, "Locator", "Hello", JSON.toJSONSequence(new Object[] { LOCAL_SERVICES }));
            } catch (IOException x) {
                terminate(x);
            }
        });
    }

    /** Reports that the transport could not be connected; may be called from any thread. */
    protected void connectFailed(Throwable error) {
        Protocol.invokeLater(() -> terminate(error));
    }

    public void addTraceListener(TraceListener listener) {
        trace_listeners.add(listener);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public IPeer getRemotePeer() {
        return remote_peer;
    }

    @Override
    public Collection<String> getRemoteServices() {
        return Collections.unmodifiableList(new ArrayList<>(remote_service_names));
    }

    @Override
    public IService getRemoteService(String name) {
        return remote_services.get(name);
    }

    /**
     * The interface class is ignored and the proxy is stored only under its service name, whereas
     * TCF also records it under that interface so that looking a service up by class finds it.
     */
    @Override
    public <V extends IService> void setServiceProxy(Class<V> service_interface, IService service_proxy) {
        remote_services.put(service_proxy.getName(), service_proxy);
    }

    @Override
    public void addChannelListener(IChannelListener listener) {
        channel_listeners.add(listener);
    }

    @Override
    public void removeChannelListener(IChannelListener listener) {
        channel_listeners.remove(listener);
    }

    @Override
    public void addEventListener(IService service, IEventListener listener) {
        event_listeners.computeIfAbsent(service.getName(), k -> new ArrayList<>()).add(listener);
    }

    @Override
    public void removeEventListener(IService service, IEventListener listener) {
        List<IEventListener> list = event_listeners.get(service.getName());
        if (list != null)
            list.remove(listener);
    }

    /**
     * Nothing here checks that the caller is on the dispatch thread, whereas TCF asserts this on
     * entry.
     */
    @Override
    public IToken sendCommand(IService service, String name, byte[] args, ICommandListener done) {
        if (state == STATE_OPENING)
            throw new IllegalStateException("Channel is waiting for the Hello message");
        Token token = new Token(Integer.toString(++token_count));
        if (state == STATE_CLOSED) {
            Protocol.invokeLater(() -> done.terminated(token, new IOException("Channel is closed")));
            return token;
        }
        out_tokens.put(token.id, new Pending(token, service.getName(), name, done));
        sendMessage('C', token.id, service.getName(), name, args);
        return token;
    }

    @Override
    public void close() {
        if (state == STATE_CLOSED)
            return;
        out_queue.add(END_OF_STREAM);
        closed(null);
    }

    @Override
    public void terminate(Throwable error) {
        if (state == STATE_CLOSED)
            return;
        out_queue.add(STOP);
        closeTransport();
        closed(error);
    }

    private void closed(Throwable error) {
        state = STATE_CLOSED;
        IOException x = new IOException("Channel is closed", error);
        for (Pending p : new ArrayList<>(out_tokens.values()))
            p.listener.terminated(p.token, x);
        out_tokens.clear();
        TransportManager.channelClosed(this);
        for (IChannelListener l : new ArrayList<>(channel_listeners))
            l.onChannelClosed(error);
        for (TraceListener l : new ArrayList<>(trace_listeners))
            l.onChannelClosed(error);
    }

    private void sendMessage(char type, String token, String service, String name, byte[] data) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(type);
        buf.write(0);
        for (String field : new String[] { token, service, name }) {
            if (field != null) {
                buf.writeBytes(field.getBytes(StandardCharsets.UTF_8));
                buf.write(0);
            }
        }
        if (data != null)
            buf.writeBytes(data);
        for (TraceListener l : new ArrayList<>(trace_listeners))
            l.onMessageSent(type, token, service, name, data);
        out_queue.add(buf.toByteArray());
    }

    private void writeLoop(OutputStream out) {
        try {
            while (true) {
                byte[] msg = out_queue.take();
                if (msg == STOP)
                    return;
                if (msg == END_OF_STREAM) {
                    out.write(ESC);
                    out.write(2);
                    out.flush();
                    closeTransport();
                    return;
                }
                for (byte b : msg) {
                    out.write(b);
                    if (b == ESC)
                        out.write(0);
                }
                out.write(ESC);
                out.write(1);
                if (out_queue.isEmpty())
                    out.flush();
            }
        } catch (Exception x) {
            Protocol.invokeLater(() -> terminate(x));
        }
    }

    private void readLoop(InputStream inp) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Throwable error = null;
        try {
            while (true) {
                int b = inp.read();
                if (b < 0)
                    throw new EOFException("Connection closed by the remote peer");
                if (b != ESC) {
                    buf.write(b);
                    continue;
                }
                int c = inp.read();
                if (c == 0) {
                    buf.write(ESC);
                } else if (c == 1) {
                    Message m = parse(buf.toByteArray());
                    buf.reset();
                    Protocol.invokeLater(() -> handleInput(m));
                } else if (c == 2) {
                    break;
                } else if (c == 3) {
                    int size = 0;
                    int shift = 0;
                    while (true) {
                        int d = inp.read();
                        if (d < 0)
                            throw new EOFException("Connection closed by the remote peer");
                        size |= (d & 0x7f) << shift;
                        shift += 7;
                        if ((d & 0x80) == 0)
                            break;
                    }
                    byte[] block = inp.readNBytes(size);
                    if (block.length < size)
                        throw new EOFException("Connection closed by the remote peer");
                    buf.writeBytes(block);
                } else {
                    throw new IOException("Malformed TCF message stream: escape " + c);
                }
            }
        } catch (Throwable x) {
            error = x;
        }
        Throwable closeError = error;
        Protocol.invokeLater(() -> {
            if (closeError == null)
                close();
            else
                terminate(closeError);
        });
    }

    private static Message parse(byte[] msg) throws IOException {
        if (msg.length < 2 || msg[1] != 0)
            throw new IOException("Malformed TCF message");
        Message m = new Message();
        m.type = (char) msg[0];
        int[] pos = { 2 };
        switch (m.type) {
        case 'C':
            m.token = field(msg, pos);
            m.service = field(msg, pos);
            m.name = field(msg, pos);
            break;
        case 'R':
        case 'P':
        case 'N':
            m.token = field(msg, pos);
            break;
        case 'E':
            m.service = field(msg, pos);
            m.name = field(msg, pos);
            break;
        case 'F':
            break;
        default:
            throw new IOException("Unknown TCF message type '" + m.type + "'");
        }
        m.data = new byte[msg.length - pos[0]];
        System.arraycopy(msg, pos[0], m.data, 0, m.data.length);
        return m;
    }

    private static String field(byte[] msg, int[] pos) throws IOException {
        int start = pos[0];
        int end = start;
        while (end < msg.length && msg[end] != 0)
            end++;
        if (end >= msg.length)
            throw new IOException("Malformed TCF message");
        pos[0] = end + 1;
        return new String(msg, start, end - start, StandardCharsets.UTF_8);
    }

    private void handleInput(Message m) {
        if (state == STATE_CLOSED)
            return;
        try {
            for (TraceListener l : new ArrayList<>(trace_listeners))
                l.onMessageReceived(m.type, m.token, m.service, m.name, m.data);
            Pending p;
            switch (m.type) {
            // Every incoming command gets an N reply, including Locator commands such as sync or
            // redirect, which TCF's own local Locator service answers.
            case 'C':
                sendMessage('N', m.token, null, null, null);
                break;
            case 'R':
                p = out_tokens.remove(m.token);
                if (p == null)
                    throw new IOException("Result for an unknown token " + m.token);
                p.listener.result(p.token, m.data);
                break;
            case 'P':
                p = out_tokens.get(m.token);
                if (p == null)
                    throw new IOException("Progress for an unknown token " + m.token);
                p.listener.progress(p.token, m.data);
                break;
            case 'N':
                p = out_tokens.remove(m.token);
                if (p == null)
                    throw new IOException("Reply for an unknown token " + m.token);
                p.listener.terminated(p.token,
                        new IOException("Command is not recognized: " + p.service + " " + p.name));
                break;
            case 'E':
                if ("Locator".equals(m.service) && "Hello".equals(m.name))
                    handleHello(m.data);
                else if (state == STATE_OPEN)
                    handleEvent(m);
                break;
            case 'F':
                int level = Integer.parseInt(new String(m.data, StandardCharsets.UTF_8).replace("\0", "").trim());
                for (IChannelListener l : new ArrayList<>(channel_listeners))
                    l.congestionLevel(level);
                break;
            }
        } catch (Throwable x) {
            Protocol.log("TCF channel " + remote_peer.getID() + " failed", x);
            terminate(x);
        }
    }

    private void handleEvent(Message m) {
        List<IEventListener> list = event_listeners.get(m.service);
        if (list == null)
            return;
        for (IEventListener l : new ArrayList<>(list))
            l.event(m.name, m.data);
    }

    private void handleHello(byte[] data) throws IOException {
        if (state != STATE_OPENING)
            return;
        Object[] args = JSON.parseSequence(data);
        for (Object o : (Collection<?>) args[0]) {
            String name = (String) o;
            remote_service_names.add(name);
            remote_services.put(name, createProxy(name));
        }
        state = STATE_OPEN;
        TransportManager.channelOpened(this);
        for (IChannelListener l : new ArrayList<>(channel_listeners))
            l.onChannelOpened();
    }

    /**
     * Only RunControl, Memory, Registers and Streams get typed proxies here, so every other
     * announced service, such as Breakpoints or StackTrace, becomes a GenericProxy; TCF builds the
     * matching typed proxy for each standard service it knows.
     */
    private IService createProxy(String name) {
        switch (name) {
        case "RunControl":
            return new RunControlProxy(this);
        case "Memory":
            return new MemoryProxy(this);
        case "Registers":
            return new RegistersProxy(this);
        case "Streams":
            return new StreamsProxy(this);
        default:
            return new GenericProxy(name);
        }
    }

    @Override
    public String toString() {
        return "TCF channel to " + remote_peer.getID();
    }
}
