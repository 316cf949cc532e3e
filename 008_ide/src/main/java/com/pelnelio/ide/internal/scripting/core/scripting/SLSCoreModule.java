/*
 * Serves scripts the "core" module: it reports the module name and version, the running product's
 * name and whether this is a development or unit-test run, and lets a script add an installed
 * bundle to its own engine context, which is kept from construction for that purpose.
 */
package com.pelnelio.ide.internal.scripting.core.scripting;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.scripting.core.scripting.ISLSCoreModule;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Core module providing script related services
 * 
 */
public final class SLSCoreModule implements ISLSCoreModule {

	private ScriptEngineContext context;
	
	public SLSCoreModule(ScriptEngineContext context)
	{
		this.context = context;
	}
	
	@Override
	public String getName() {
		return "core";
	}

	@Override
	public int getVersion() {
		return VERSION;
	}

	@Override
	public String getProductName() {
		IProduct product = Platform.getProduct();
		// With no product defined for the running platform, scripts get the fixed name "Studio"
		// instead.
		if (product == null) {
			return "Studio";
		}
		return product.getName();
	}

	@Override
	public void addContextBundle(String bundleId)
	throws UnsupportedOperationException, IllegalArgumentException
	{
		Bundle bundle = Platform.getBundle(bundleId);
		// An unknown id fails here with the id in the message, rather than passing a null bundle
		// on to the script.
		if (bundle == null) {
			throw new IllegalArgumentException("no bundle installed named: " + bundleId);
		}
		context.getScript().addContextBundle(context, bundle);
	}

	@Override
	public boolean isDevelopmentBuild()
	{
		return DevModeUtils.isPlatformPDELaunch();
	}

	/**
	 * Query whether we appear to be running in a unit test, i.e. in a JUnit plugin test context.
	 */
	@Override
	public boolean isUnitTesting()
	{
		return DevModeUtils.isJUnitRunning();
	}

}
