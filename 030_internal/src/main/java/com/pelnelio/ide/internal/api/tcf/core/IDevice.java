/*
 * Narrows IDetectable for debug targets: getMemento returns an IDeviceMemento, and the debug
 * adapter, kit and MCU contexts and a device-to-device improvesOn are added.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

/**
 * Interface definition for connectable
 */
public @ScriptReferenced interface IDevice extends IDetectable {
    @Override
	public IDeviceMemento getMemento();
    public boolean improvesOn(IDevice other);
    public IDebugAdapterContext getDebugAdapter();
	public IDeviceKitContext getKit();
	public IDeviceMCUContext getMCU();
}
