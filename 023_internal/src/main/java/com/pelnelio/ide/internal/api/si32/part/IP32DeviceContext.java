package com.pelnelio.ide.internal.api.si32.part;

import com.pelnelio.ide.tcf.services.IDeviceContext;

/**
 * Device context for P32 parts. The constants are the reset type strings this context accepts.
 */
public interface IP32DeviceContext extends IDeviceContext {
	/**
	 * Reset device using SYSRESETREQ.
	 */
	String RESET_TYPE_SYSRESETREQ = "sysresetreq";
	/**
	 * Reset device using VECTRESET.
	 */
	String RESET_TYPE_VECTRESET = "vectreset";
	/**
	 * Reset device using hardware.
	 */
	String RESET_TYPE_HWRESET = "hwreset";
}
