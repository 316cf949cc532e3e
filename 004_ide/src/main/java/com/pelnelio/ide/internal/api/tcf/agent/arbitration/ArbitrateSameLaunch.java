/*
 * Arbitration policy for a new client on the same context as another client. When both carry the
 * same launchConfigurationName property, the user is asked whether to restart, and on yes the
 * other client is disconnected.
 */
package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * If another running client comes from the same launch configuration, ask if
 * they need to be restarted
 */
public class ArbitrateSameLaunch extends BaseArbitrationPolicy {

    public static final ArbitrateSameLaunch INSTANCE = new ArbitrateSameLaunch();

    //-------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------

    private ArbitrateSameLaunch() {
    }

    //-------------------------------------------------------------------------
    // METHODS
    //-------------------------------------------------------------------------

    @Override
    public boolean canUpdateConnection(IConfirmationHandler confirmationHandler, IDeviceConnectionClient newClient, IDeviceConnectionClient otherClient) throws CoreException {
        // Clients on different contexts never match this policy; the new client's context id is
        // the receiver, so it must not be null.
        if (!newClient.getContextId().equals(otherClient.getContextId())) {
            return false;
        }

        String otherLaunchName = otherClient.getProperty("launchConfigurationName");
        String otherDeviceName = otherClient.getDeviceLabel();

        // The new client's property is the receiver, so it must be set; the other client's value
        // may be null, which only fails the match.
        if (newClient.getProperty("launchConfigurationName").equals(otherLaunchName)) {
            String msg = MessageFormat.format(
                    "The device ''{0}'' is currently busy ({1})\n\nRestart?",
                    otherDeviceName,
                    otherClient.getLabel());

            // A "no" answer throws CoreException with the cancel status instead of returning
            // false.
            if (!askYesNoQuestion(confirmationHandler, otherClient.getCurrentSession(), msg, IDeviceAgentSession.CODE_AGENT_SESSION_IN_PROGRESS)) {
                throw new CoreException(Status.CANCEL_STATUS);
            }
            // True is returned only after the other client has been disconnected.
            otherClient.disconnect();
            return true;
        }

        return false;
    }
}
