/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a TCF channel over a TCP socket.
 */
package org.eclipse.tcf.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.eclipse.tcf.protocol.IPeer;

/**
 * Has no SSL option, unlike the framework's ChannelTCP, whose constructors also take an ssl flag.
 */
public class ChannelTCP extends AbstractChannel {

    private static final int CONNECT_TIMEOUT = 10000;

    private Socket socket;
    private boolean closed;

    public ChannelTCP(IPeer remote_peer, String host, int port) {
        super(remote_peer);
        Thread connect = new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                s.setTcpNoDelay(true);
                synchronized (this) {
                    if (closed) {
                        s.close();
                        return;
                    }
                    socket = s;
                }
                start(new BufferedInputStream(s.getInputStream()), new BufferedOutputStream(s.getOutputStream()));
            } catch (Throwable x) {
                connectFailed(x);
            }
        }, "TCF Socket Connect: " + host + ":" + port);
        connect.setDaemon(true);
        connect.start();
    }

    @Override
    protected synchronized void closeTransport() {
        closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException x) {
                // already closed
            }
        }
    }
}
