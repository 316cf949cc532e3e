package com.pelnelio.ide.sdk.core.scripting;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;

// --------------------------------------------------------------------------------------------------
// Interface Definition
// --------------------------------------------------------------------------------------------------
@ScriptReferenced
public interface ISLSSDKModule extends ISLSManagerModuleBase<ISDKDescriptor, ISDK> {
	/**
	 * Scripts reach this module by this name. Both the provider and the module return it.
	 */
	public static final String NAME = "sdk";
	/**
	 * The module's getVersion() returns this value.
	 */
	public static final int VERSION = 0;
	
	/**
	 * Returns true if a given SDK is compatible with a given part.
	 * @param sdkDescriptor the SDK to check.
	 * @param partDescriptor the part to check against.
	 * @return true if compatible, false if not. 
	 */
	boolean isCompatibleWithPart(Object sdkDescriptor, Object partDescriptor);

	/**
	 * Returns true if a given SDK is compatible with another given SDK.
	 * @param sdkDescriptor the SDK to check.
	 * @param matchedSDKDescriptor the SDK to check against.
	 * @return true if compatible, false if not.
	 */
	boolean isCompatibleWithSDK(Object sdkDescriptor, Object matchedSDKDescriptor);
	
}
