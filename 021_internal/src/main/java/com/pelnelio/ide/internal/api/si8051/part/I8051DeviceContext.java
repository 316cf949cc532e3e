/*
 * Declares the property key strings that an 8051 device context adds to the general device
 * context; the values stored under these keys are not defined here.
 */
package com.pelnelio.ide.internal.api.si8051.part;

import com.pelnelio.ide.tcf.services.IDeviceContext;

public interface I8051DeviceContext extends IDeviceContext {

	public static final String PROP_BANKED = "Banked";
	public static final String PROP_PAGED = "Paged";
	public static final String PROP_DERIVATIVE_ID = "DerivativeId";
	public static final String PROP_DERIVATIVE_REVISION = "DerivativeRevision";
	public static final String PROP_HARDWARE_ID = "HardwareId";
	public static final String PROP_HARDWARE_REVISION = "HardwareRevision";

}
