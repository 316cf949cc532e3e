/*
 * Stands in for the TCF client framework (org.eclipse.tcf): one command sent to a remote service.
 * Creating it sends it; done() is called once on the dispatch thread with the decoded result arguments
 * or with the error that ended it (channel closed, command not recognized, bad reply).
 */
package org.eclipse.tcf.core;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.protocol.Protocol;

public abstract class Command implements IChannel.ICommandListener {

    private final IService service;
    private final String command;
    private final Object[] args;

    public final IToken token;

    public Command(IChannel channel, IService service, String command, Object[] args) {
        this.service = service;
        this.command = command;
        this.args = args;
        IToken t = null;
        try {
            t = channel.sendCommand(service, command, JSON.toJSONSequence(args), this);
        } catch (Throwable y) {
            final Exception x = y instanceof Exception ? (Exception) y : new Exception(y);
            Protocol.invokeLater(() -> done(x, null));
        }
        token = t;
    }

    @Override
    public void progress(IToken token, byte[] data) {
    }

    @Override
    public void result(IToken token, byte[] data) {
        Object[] res = null;
        Exception error = null;
        try {
            res = JSON.parseSequence(data);
        } catch (Exception x) {
            error = x;
        }
        done(error, res);
    }

    @Override
    public void terminated(IToken token, Exception error) {
        done(error, null);
    }

    public abstract void done(Exception error, Object[] args);

    /** @return the service, command and arguments, e.g. {@code RunControl getContext "ctx1"}. */
    public String getCommandString() {
        StringBuilder sb = new StringBuilder();
        sb.append(service.getName()).append(' ').append(command);
        if (args != null) {
            for (Object a : args) {
                sb.append(' ');
                try {
                    byte[] json = JSON.toJSONSequence(new Object[] { a });
                    sb.append(new String(json, 0, json.length - 1, StandardCharsets.UTF_8));
                } catch (Exception x) {
                    sb.append(a);
                }
            }
        }
        return sb.toString();
    }

    /** @return the error report of a result argument as an exception, or null when there is none. */
    @SuppressWarnings("unchecked")
    public Exception toError(Object data) {
        if (data == null)
            return null;
        if (data instanceof Map)
            return new ErrorReport("", (Map<String, Object>) data);
        return new Exception(getCommandString() + " failed: " + data);
    }

    @Override
    public String toString() {
        return getCommandString();
    }
}
