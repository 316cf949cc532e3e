/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the proxy of a remote RunControl service.
 */
package org.eclipse.tcf.internal.services.remote;

import java.util.Collection;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/**
 * Sends RunControl getContext and getChildren commands and turns events into listener calls. Its
 * contexts can only resume and terminate, while the framework's can also suspend and report their
 * state.
 */
public class RunControlProxy extends ServiceProxy implements IRunControl {

    public RunControlProxy(IChannel channel) {
        super(channel);
    }

    @Override
    public String getName() {
        return NAME;
    }

    private class RunControlContextImpl extends Context implements RunControlContext {

        RunControlContextImpl(Map<String, Object> props) {
            super(props);
        }

        @Override
        public IToken resume(int mode, int count, DoneCommand done) {
            return new Command(channel, RunControlProxy.this, "resume", new Object[] { getID(), mode, count }) {
                @Override
                public void done(Exception error, Object[] args) {
                    if (error == null)
                        error = toError(args[0]);
                    done.doneCommand(token, error);
                }
            }.token;
        }

        @Override
        public IToken terminate(DoneCommand done) {
            return new Command(channel, RunControlProxy.this, "terminate", new Object[] { getID() }) {
                @Override
                public void done(Exception error, Object[] args) {
                    if (error == null)
                        error = toError(args[0]);
                    done.doneCommand(token, error);
                }
            }.token;
        }
    }

    @Override
    public IToken getContext(String id, DoneGetContext done) {
        return new Command(channel, this, "getContext", new Object[] { id }) {
            @Override
            public void done(Exception error, Object[] args) {
                RunControlContext ctx = null;
                if (error == null) {
                    error = toError(args[0]);
                    if (args[1] != null)
                        ctx = new RunControlContextImpl(toMap(args[1]));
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

    private RunControlContext[] toContexts(Object o) {
        Collection<?> c = (Collection<?>) o;
        RunControlContext[] ctxs = new RunControlContext[c.size()];
        int i = 0;
        for (Object props : c)
            ctxs[i++] = new RunControlContextImpl(toMap(props));
        return ctxs;
    }

    @Override
    public void addListener(RunControlListener listener) {
        addEventHandler(listener, (name, args) -> {
            // Events other than these four are ignored. The framework's proxy also passes
            // contextResumed, containerSuspended, containerResumed and contextException to the
            // listener.
            switch (name) {
            case "contextAdded":
                listener.contextAdded(toContexts(args[0]));
                break;
            case "contextChanged":
                listener.contextChanged(toContexts(args[0]));
                break;
            case "contextRemoved":
                listener.contextRemoved(toStringArray(args[0]));
                break;
            case "contextSuspended":
                listener.contextSuspended((String) args[0], args[1] == null ? null : args[1].toString(),
                        (String) args[2], toMap(args[3]));
                break;
            }
        });
    }

    @Override
    public void removeListener(RunControlListener listener) {
        removeEventHandler(listener);
    }
}
