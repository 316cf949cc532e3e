/*
 * Exposes one shared LicensingManager that collects the licensing handlers listed in the licensing
 * menu.
 */
package com.pelnelio.ide.internal.api.licensing.core;

import com.pelnelio.ide.internal.licensing.core.LicensingManager;

import java.util.List;

public interface ILicensingManager {
	public static final ILicensingManager INSTANCE = new LicensingManager();
	
	List<ILicensingHandlerAdapter> getLicensingHandlers();
}
