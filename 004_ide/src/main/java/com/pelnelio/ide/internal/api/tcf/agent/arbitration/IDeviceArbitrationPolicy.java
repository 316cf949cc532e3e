/*
 * Contract for deciding whether a new device-connection client may proceed against another client.
 * The implementations here may prompt, disconnect the other client, or throw CoreException to
 * cancel.
 */
package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;

import org.eclipse.core.runtime.CoreException;

public interface IDeviceArbitrationPolicy {
    boolean canUpdateConnection(IConfirmationHandler confirmationHandler, IDeviceConnectionClient newClient, IDeviceConnectionClient otherClient) throws CoreException;

}
