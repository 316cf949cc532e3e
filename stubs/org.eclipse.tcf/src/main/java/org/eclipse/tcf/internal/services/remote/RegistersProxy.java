/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the proxy of a remote Registers service.
 */
package org.eclipse.tcf.internal.services.remote;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRegisters;

/**
 * Sends Registers getContext and getChildren commands. Its contexts hold only their properties and
 * cannot get or set register values, unlike those of the framework's RegistersProxy.
 */
public class RegistersProxy extends ServiceProxy implements IRegisters {

    public RegistersProxy(IChannel channel) {
        super(channel);
    }

    @Override
    public String getName() {
        return NAME;
    }

    private static class RegistersContextImpl extends Context implements RegistersContext {
        RegistersContextImpl(Map<String, Object> props) {
            super(props);
        }
    }

    @Override
    public IToken getContext(String id, DoneGetContext done) {
        return new Command(channel, this, "getContext", new Object[] { id }) {
            @Override
            public void done(Exception error, Object[] args) {
                RegistersContext ctx = null;
                if (error == null) {
                    error = toError(args[0]);
                    if (args[1] != null)
                        ctx = new RegistersContextImpl(toMap(args[1]));
                }
                done.doneGetContext(token, error, ctx);
            }
        }.token;
    }

    @Override
    public IToken getChildren(String parent_context_id, DoneGetChildren done) {
        return new Command(channel, this, "getChildren", new Object[] { parent_context_id }) {
            @Override
            public void done(Exception error, Object[] args) {
                String[] ids = null;
                if (error == null) {
                    error = toError(args[0]);
                    ids = toStringArray(args[1]);
                }
                done.doneGetChildren(token, error, ids);
            }
        }.token;
    }
}
