/*
 * Snapshot of a detected item's identity, label and transport and connection details, with matches
 * to test a live IDetectable against it.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.ide.core.ScriptReferenced;

public @ScriptReferenced interface IDetectableMemento {
	public DeviceIdentifier getId();
	public String getLabel();
	public String getTransportType();
	public boolean isLocal();
	public String getAddress();
	public String getHostName();
	public boolean matches(IDetectable device);
}
