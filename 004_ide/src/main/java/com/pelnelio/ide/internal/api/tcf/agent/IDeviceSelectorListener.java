/*
 * Single-method callback that is handed the selected IDevice.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;

public interface IDeviceSelectorListener {

	void deviceSelected(IDevice device);
}
