package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;

import org.eclipse.core.runtime.CoreException;

abstract public class BaseArbitrationPolicy implements IDeviceArbitrationPolicy {
    /**
     * Asks through the handler under the com.pelnelio.ide.tcf.agent id with the given code. True
     * means the user agreed.
     */
    protected boolean askYesNoQuestion(IConfirmationHandler confirmation, IDeviceAgentSession otherAgentSession, String msg, int code) throws CoreException {
        return confirmation.askYesNo("com.pelnelio.ide.tcf.agent", code, msg);
    }
}
