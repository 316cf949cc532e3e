/*
 * Stand-in for the native device agent: one TCF channel with a client over a TCP connection. Wire format of
 * the TCF specification: each message is
 *   C 0 token 0 service 0 command 0 args...   command          R 0 token 0 args...   result
 *   P 0 token 0 args...                       progress         N 0 token 0           not recognized
 *   E 0 service 0 event 0 args...             event            F 0 level 0           flow control
 * where each argument is a JSON text followed by a zero byte, and the message ends with 0x03 0x01.
 * A 0x03 byte inside a message is sent as 0x03 0x00; 0x03 0x02 ends the stream; 0x03 0x03, a length
 * (7-bit groups, low first) and that many bytes carry a block of raw data. Binary data goes to clients
 * that offer "ZeroCopy" in their Hello in the raw form "(N)" followed by N bytes, to others as base64.
 * The agent opens with "E Locator Hello [its services]"; the client's Hello tells whether it takes raw binary.
 */
package com.pelnelio.siagent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.tcf.protocol.JSON;

final class Channel implements Runnable {

    private static final int ESC = 3;
    private static final byte[] STOP = {};

    final String name;
    private final SiAgent agent;
    private final Socket socket;
    private final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
    private volatile boolean closed;
    private volatile boolean zeroCopy;

    Channel(SiAgent agent, Socket socket) {
        this.agent = agent;
        this.socket = socket;
        this.name = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        send('E', null, "Locator", "Hello", encode(new Object[] { Services.NAMES }));
    }

    @Override
    public void run() {
        Thread writer = new Thread(this::writeLoop, "siagent writer " + name);
        writer.setDaemon(true);
        writer.start();
        try {
            readLoop(new BufferedInputStream(socket.getInputStream()));
        } catch (IOException e) {
            SiAgent.log("channel " + name + ": " + e);
        } finally {
            close();
        }
    }

    void reply(String token, Object[] args) {
        send('R', token, null, null, encode(args));
    }

    void progress(String token, Object[] args) {
        send('P', token, null, null, encode(args));
    }

    void notRecognized(String token) {
        send('N', token, null, null, null);
    }

    void event(String service, String event, Object[] args) {
        send('E', null, service, event, encode(args));
    }

    private void readLoop(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b < 0)
                throw new EOFException("connection closed by the client");
            if (b != ESC) {
                buf.write(b);
                continue;
            }
            int c = in.read();
            if (c == 0) {
                buf.write(ESC);
            } else if (c == 1) {
                handle(buf.toByteArray());
                buf.reset();
            } else if (c == 2) {
                return;
            } else if (c == 3) {
                int size = 0;
                for (int shift = 0;; shift += 7) {
                    int d = in.read();
                    if (d < 0)
                        throw new EOFException("connection closed by the client");
                    size |= (d & 0x7f) << shift;
                    if ((d & 0x80) == 0)
                        break;
                }
                byte[] block = in.readNBytes(size);
                if (block.length < size)
                    throw new EOFException("connection closed by the client");
                buf.writeBytes(block);
            } else {
                throw new IOException("malformed TCF message stream: escape " + c);
            }
        }
    }

    private void handle(byte[] msg) throws IOException {
        if (msg.length < 2 || msg[1] != 0)
            throw new IOException("malformed TCF message");
        int[] pos = { 2 };
        switch (msg[0]) {
        case 'C': {
            String token = field(msg, pos);
            String service = field(msg, pos);
            String command = field(msg, pos);
            agent.services.command(this, token, service, command, Arrays.copyOfRange(msg, pos[0], msg.length));
            break;
        }
        case 'E': {
            String service = field(msg, pos);
            String event = field(msg, pos);
            if (service.equals("Locator") && event.equals("Hello")) {
                Object[] args = JSON.parseSequence(Arrays.copyOfRange(msg, pos[0], msg.length));
                zeroCopy = args.length > 0 && ((Collection<?>) args[0]).contains("ZeroCopy");
                SiAgent.log("channel " + name + " open, client services " + args[0]);
            }
            break;
        }
        default:
            break; // this agent sends no commands, so results, progress and flow control are not expected
        }
    }

    private static String field(byte[] msg, int[] pos) throws IOException {
        int start = pos[0];
        int end = start;
        while (end < msg.length && msg[end] != 0)
            end++;
        if (end >= msg.length)
            throw new IOException("malformed TCF message");
        pos[0] = end + 1;
        return new String(msg, start, end - start, StandardCharsets.UTF_8);
    }

    /** Each argument as JSON text and a zero byte; a byte[] as binary data. */
    private byte[] encode(Object[] args) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            for (Object a : args) {
                if (a instanceof byte[] && zeroCopy) {
                    byte[] data = (byte[]) a;
                    buf.writeBytes(("(" + data.length + ")").getBytes(StandardCharsets.US_ASCII));
                    buf.writeBytes(data);
                    buf.write(0);
                } else if (a instanceof byte[]) {
                    byte[] data = (byte[]) a;
                    buf.writeBytes(JSON.toJSONSequence(new Object[] { new JSON.Binary(data, 0, data.length) }));
                } else {
                    buf.writeBytes(JSON.toJSONSequence(new Object[] { a }));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return buf.toByteArray();
    }

    private void send(char type, String token, String service, String event, byte[] data) {
        if (closed)
            return;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(type);
        buf.write(0);
        for (String field : new String[] { token, service, event }) {
            if (field != null) {
                buf.writeBytes(field.getBytes(StandardCharsets.UTF_8));
                buf.write(0);
            }
        }
        if (data != null)
            buf.writeBytes(data);
        out.add(buf.toByteArray());
    }

    private void writeLoop() {
        try (OutputStream os = new BufferedOutputStream(socket.getOutputStream())) {
            while (true) {
                byte[] msg = out.take();
                if (msg == STOP)
                    return;
                for (byte b : msg) {
                    os.write(b);
                    if (b == ESC)
                        os.write(0);
                }
                os.write(ESC);
                os.write(1);
                if (out.isEmpty())
                    os.flush();
            }
        } catch (Exception e) {
            close();
        }
    }

    synchronized void close() {
        if (closed)
            return;
        closed = true;
        out.add(STOP);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        agent.channelClosed(this);
    }
}
