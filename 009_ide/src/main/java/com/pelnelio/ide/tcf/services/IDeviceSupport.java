/*
 * Device support service that adds a reset command, and a query for the supported reset types, to
 * the configuration and streaming services it extends.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;

public interface IDeviceSupport extends IConfigurableContextService, IStreamableContextService {

    static public final String NAME = "DeviceSupport";

    public IToken getSupportedResetType(String contextID, IBaseSLSService.DoneGetOptionType done);

    public IToken reset(String contextID, String resetType, ISLSService.DoneCommand done);
}
