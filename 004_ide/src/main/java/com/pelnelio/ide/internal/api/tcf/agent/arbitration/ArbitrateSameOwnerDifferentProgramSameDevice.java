/*
 * Arbitration policy for two clients that share owner and context but have different programPath
 * values. It asks the user whether to disconnect the other client and throws a cancel
 * CoreException on refusal. Otherwise it disconnects the other client and returns true. Matching
 * paths, or a different owner or context, give false without any prompt.
 */
package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * If there is another active different client from the same owner, using the
 * same context, and running a different executable, then ask the user if it is
 * OK to disconnect it.
 */
public class ArbitrateSameOwnerDifferentProgramSameDevice extends BaseArbitrationPolicy {

    public static final ArbitrateSameOwnerDifferentProgramSameDevice INSTANCE = new ArbitrateSameOwnerDifferentProgramSameDevice();

    //-------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------

    private ArbitrateSameOwnerDifferentProgramSameDevice() {
    }

    //-------------------------------------------------------------------------
    // METHODS
    //-------------------------------------------------------------------------

    @Override
    public boolean canUpdateConnection(IConfirmationHandler confirmationHandler, IDeviceConnectionClient newClient, IDeviceConnectionClient otherClient) throws CoreException {
        // Owner and context id are compared with the new client's values as receiver, so those
        // values must be non-null.
        if (!newClient.getOwner().equals(otherClient.getOwner())) {
            // Not the same owner
            return false;
        }
        if (!newClient.getContextId().equals(otherClient.getContextId())) {
            // Not the same context
            return false;
        }

        String myExecutable = newClient.getProperty("programPath");
        String otherExecutable = otherClient.getProperty("programPath");

        // The same program on the same context is no conflict for this policy, so false is
        // returned and no question is asked.
        if (ObjectUtils.equals(myExecutable, otherExecutable)) {
            return false;
        }

        // The device is named by the new client's device label; ArbitrateDisconnectOtherClients
        // uses the other client's label instead.
        String msg = MessageFormat.format(
                "The device ''{0}'' is currently in use ({1}).\n\nDisconnect to start {2}?",
                newClient.getDeviceLabel(),
                otherClient.getLabel(),
                newClient.getLabel());

        // Refusal throws CoreException with the cancel status; acceptance leads to the other
        // client being disconnected before true is returned.
        if (!askYesNoQuestion(confirmationHandler, otherClient.getCurrentSession(), msg, IDeviceAgentSession.CODE_AGENT_SESSION_IN_PROGRESS)) {
            throw new CoreException(Status.CANCEL_STATUS);
        }

        otherClient.disconnect();

        return true;
    }
}
