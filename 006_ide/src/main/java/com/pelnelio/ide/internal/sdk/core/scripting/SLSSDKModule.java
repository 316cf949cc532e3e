/*
 * Exposes SDK compatibility checks to scripts. Each check turns the script-supplied SDK object
 * into a descriptor using inherited helpers, builds a Compatibility from one property of that
 * descriptor, and tests the other argument's string form against it.
 */
package com.pelnelio.ide.internal.sdk.core.scripting;

import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.sdk.core.scripting.ISLSSDKModule;

// --------------------------------------------------------------------------------------------------
// Class definition
// --------------------------------------------------------------------------------------------------
public class SLSSDKModule extends BaseSLSManagerModule<ISDKDescriptor, ISDK> implements ISLSSDKModule {

	public SLSSDKModule(ScriptEngineContext context) {
		super(SDK.manager(), "partCompatibility");
	}
	
	@Override
	public String getName() {
		return ISLSSDKModule.NAME;
	}

	@Override
	public int getVersion() {
		return ISLSSDKModule.VERSION;
	}
	
	/**
	 * This differs from isCompatibleWithSDK only in the property it reads: "partCompatibility"
	 * here and "sdkCompatibility" there. In both, the second argument is reduced to a string
	 * before matching.
	 */
	@Override
	public boolean isCompatibleWithPart(Object sdk, Object part) {
		return Compatibility.fromProperty(formatToDescriptor(sdk), "partCompatibility")
				.isCompatibleWith(formatDescriptorToString(part));
	}
	
	@Override
	public boolean isCompatibleWithSDK(Object sdk, Object matchedSDK) {
		return Compatibility.fromProperty(formatToDescriptor(sdk), "sdkCompatibility")
				.isCompatibleWith(formatDescriptorToString(matchedSDK));
	}
	
}
