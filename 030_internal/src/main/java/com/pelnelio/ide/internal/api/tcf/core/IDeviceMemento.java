/*
 * Extends the detectable memento with what a debug target records: adapter identity, MCU and kit
 * names and families, board revision strings and the indeterminate, locked and connected flags.
 * isValid reports whether any adapter data is present. The matches overloads test a whole device,
 * a kit and MCU pair, or a single typed context against the stored values.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;

/**
 * Interface definition for detectable info
 */
public interface IDeviceMemento extends IDetectableMemento {
    public boolean isValid();
	public String getAdapterType();
	public String getAdapterSerialNumber();
	public String getAdapterName();
	public boolean isIndeterminate();
	public boolean isLocked();
	public boolean isConnected();
    public String getMCUName();
    public String getMCUFamily();
    public String getKitName();
    public String getKitFamily();
    public int getBoardId();
    public String getMcuBoardName();
    public String getMcuBoardId();
    public String getMcuBoardVariant();
    public String getMcuBoardMajorRevision();
    public String getMcuBoardMinorRevision();
    public boolean matches(IDevice device);
    public boolean matches(IDeviceKitContext kit, IDeviceMCUContext mcu);
    public boolean matches(ITypedDeviceContext device);
}
