/*
 * Sends text commands to a script server over a loopback TCP socket and reads its replies.
 * connect() either finds a server by scanning local ports or uses a given port, and each socket is
 * registered with Activator so that bundle shutdown can close it. A command goes out as token,
 * space, command name, space, JSON arguments, then a NUL byte, and readReply parses one
 * NUL-terminated reply made of a token and JSON arguments. After dispose() clears the socket, both
 * sending and reading fail with IOException until connect is called again.
 */
package com.pelnelio.ide.internal.api.scripting.core.server;

import com.pelnelio.ide.internal.api.core.InternalJSON;
import com.pelnelio.ide.internal.scripting.core.Activator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;

/**
 * Used for clients (for example, CLIs) to connect to and send commands to the
 * script server.
 *
 */
public class ScriptClient
{
    private Socket socket;
    private InternalJSON json = new InternalJSON(null);

    public void connect() throws IOException
    {
        // detectScriptServer returns the first loopback port from ScriptServer.DEFAULT_PORT upward
        // that accepts a connection, skipping this instance's own server unless JUnit is running,
        // and null when none answers; its timeout argument is not used.
        Map<String, Object> info = ScriptServerUtils.detectScriptServer(1000);
        if (info == null)
            throw new SocketException("no script server detected");
        else
            connect((Integer)info.get("port"));
    }
    
    public void connect(int port) throws IOException
    {
        this.socket = Activator.registerSocket(new Socket(InetAddress.getLoopbackAddress(), port));
        this.socket.setKeepAlive(false);
    }
    
    public void dispose()
    {
        if (this.socket != null)
        {
            // A failed close is ignored, and the field is still cleared so later calls report the
            // client as disposed.
            try { this.socket.close(); } catch (IOException ignore) { }
            this.socket = null;
        }
    }
    
    public void disconnect() throws IOException
    {
        this.sendCommand(new ScriptCommand("none", ScriptServerConstants.COMMAND_DISCONNECT, null));
    }
    
    public Socket getSocket()
    {
        return this.socket;
    }

    public void sendCommand(ScriptCommand command) throws IOException
    {
        if (this.socket == null)
            throw new IOException("client is not connected or disposed");
        
        String argText = json.toJSON(command.getArgs());
        String full = command.getToken() + ' '
                    + command.getCommand() + ' '
                    + argText
                    + '\0';

        if (this.socket != null && this.socket.getOutputStream() != null)
        {
            this.socket.getOutputStream().write(full.getBytes());
        } else
        {
            // was disconnected
            throw new IOException("script server closed connection");
        }
    }

    public ScriptReply readReply() throws IOException
    {
        if (this.socket == null)
            throw new IOException("client is disposed");
        
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        int ch;
        String token = null;
        // Reading stops at NUL or end of stream, and only the first space splits off the token:
        // the bytes t1 {"a":"x y"} give token t1 and JSON text with its inner space kept. With no
        // space at all the token stays null.
        while ((ch = this.socket.getInputStream().read()) >= 0 && ch != '\0')
        {
            if (ch == ' ')
            {
                if (token == null)
                {
                    token = sb.toString();
                    sb.reset();
                } else
                    sb.write(ch);
            } else
                sb.write(ch);
        }

        Object val = this.json.parseOne(sb.toString());
        Map<String,Object> replyArgs;
        // A null parse result becomes an empty argument map, and any value that is not a JSON
        // object is rejected.
        if (val == null)
            replyArgs = Collections.emptyMap();
        else if (val instanceof Map)
            replyArgs = (Map<String,Object>)val;
        else
            throw new IOException("unexpected reply arguments: " + val);

        return new ScriptReply(token, replyArgs);
    }

}
