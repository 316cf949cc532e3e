package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * If another client, not owned by the adapters view or the multi-device energy
 * profiler, is using the device, ask the user if it is OK to disconnect it.
 */
public class ArbitrateDisconnectOtherClients extends BaseArbitrationPolicy {

    public static final ArbitrateDisconnectOtherClients INSTANCE = new ArbitrateDisconnectOtherClients();

    //-------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------

    private ArbitrateDisconnectOtherClients() {
    }

    //-------------------------------------------------------------------------
    // METHODS
    //-------------------------------------------------------------------------

    /**
     * Prompt the user to resolve this conflict, unless the other client is
     * owned by the adapters view or the multi-device energy profiler.
     *
     * @param confirmationHandler
     * @param newClient
     * @param otherClient
     * @return True if the other client was disconnected, false if the other
     *         client's owner is exempt.
     * @throws CoreException if the user refused the disconnect.
     */
    @Override

    public boolean canUpdateConnection(IConfirmationHandler confirmationHandler, IDeviceConnectionClient newClient, IDeviceConnectionClient otherClient) throws CoreException {
        // Exempt owners return false and leave the other client connected.
        if ("adaptersView".equals(otherClient.getOwner()) || "multiDeviceEnergyProfiler".equals(otherClient.getOwner())) {
            return false;
        }
        String msg = MessageFormat.format(
                "The device ''{0}'' is currently in use\n({1}).\n\nDisconnect to start {2}?",
                otherClient.getDeviceLabel(),
                otherClient.getLabel(),
                newClient.getLabel());
        // A refusal throws CANCEL_STATUS instead of returning false. This keeps "user said no"
        // distinct from "policy doesn't apply".
        if (!askYesNoQuestion(confirmationHandler, otherClient.getCurrentSession(), msg, IDeviceAgentSession.CODE_AGENT_SESSION_IN_PROGRESS)) {
            throw new CoreException(Status.CANCEL_STATUS);
        }

        // The other client is only disconnected after the user agrees.
        otherClient.disconnect();

        return true;
    }
}
