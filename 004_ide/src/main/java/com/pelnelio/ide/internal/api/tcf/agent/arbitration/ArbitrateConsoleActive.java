/*
 * Arbitration policy that allows the connection update, without prompting, whenever either the new
 * or the existing client is owned by "console".
 */
package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;

import org.eclipse.core.runtime.CoreException;

/**
 * If either the new or the old client is the console, the connection may be
 * updated and the new client skips connecting.
 */
public class ArbitrateConsoleActive extends BaseArbitrationPolicy {

    public static final ArbitrateConsoleActive INSTANCE = new ArbitrateConsoleActive();

    //-------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------

    private ArbitrateConsoleActive() {
    }

    //-------------------------------------------------------------------------
    // METHOD
    //-------------------------------------------------------------------------

    @Override
    public boolean canUpdateConnection(IConfirmationHandler confirmationHandler, IDeviceConnectionClient newClient, IDeviceConnectionClient oldClient) throws CoreException {
        // Either side being the console is enough. The new client is then given skipConnect=true,
        // and the other client is not disconnected.
        if ("console".equals(newClient.getOwner()) || "console".equals(oldClient.getOwner())) {
            newClient.setProperty("skipConnect","true");
            return true;
        }

        // Any other pair of owners gives false; a null owner simply fails the constant-first
        // equals.
        return false;
    }

}
