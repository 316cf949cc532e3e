/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the RunControl service.
 * Wire: getContext id -> error, context; getChildren id -> error, [ids]; resume id mode count -> error;
 * terminate id -> error. Events: contextAdded [contexts], contextChanged [contexts],
 * contextRemoved [ids], contextSuspended id pc reason {state}.
 */
package org.eclipse.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

public interface IRunControl extends IService {

    String NAME = "RunControl";

    IToken getContext(String id, DoneGetContext done);

    IToken getChildren(String parent_context_id, DoneGetChildren done);

    void addListener(RunControlListener listener);

    void removeListener(RunControlListener listener);

    interface RunControlContext {
        String getID();

        IToken resume(int mode, int count, DoneCommand done);

        IToken terminate(DoneCommand done);
    }

    interface DoneGetContext {
        void doneGetContext(IToken token, Exception error, RunControlContext context);
    }

    interface DoneGetChildren {
        void doneGetChildren(IToken token, Exception error, String[] context_ids);
    }

    interface DoneCommand {
        void doneCommand(IToken token, Exception error);
    }

    interface RunControlListener {
        void contextAdded(RunControlContext[] contexts);

        void contextChanged(RunControlContext[] contexts);

        void contextRemoved(String[] context_ids);

        void contextSuspended(String context, String pc, String reason, Map<String, Object> params);

        void contextResumed(String context);

        void containerSuspended(String context, String pc, String reason, Map<String, Object> params,
                String[] suspended_ids);

        void containerResumed(String[] context_ids);

        void contextException(String context, String msg);
    }
}
