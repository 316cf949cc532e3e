/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the Registers service.
 * Wire: getContext id -> error, context; getChildren id -> error, [ids].
 */
package org.eclipse.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

public interface IRegisters extends IService {

    String NAME = "Registers";

    IToken getContext(String id, DoneGetContext done);

    IToken getChildren(String parent_context_id, DoneGetChildren done);

    interface RegistersContext {
        String getID();
    }

    interface DoneGetContext {
        void doneGetContext(IToken token, Exception error, RegistersContext context);
    }

    interface DoneGetChildren {
        void doneGetChildren(IToken token, Exception error, String[] context_ids);
    }
}
