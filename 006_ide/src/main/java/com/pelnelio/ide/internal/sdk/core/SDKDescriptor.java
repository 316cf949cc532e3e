/*
 * Concrete SDK descriptor that uses the "sdk" default property scope and narrows the registry type
 * to ISDKDescriptor; SDKManager creates it empty or as a copy of a model descriptor.
 */
package com.pelnelio.ide.internal.sdk.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.BaseVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDKProperties;

/**
 * Concrete descriptor for SDK's.
 * 
 * @see SDKManager
 * @see SDKRegistry
 */
@ScriptReferenced
public class SDKDescriptor extends BaseVersionedDescriptor implements ISDKDescriptor {
	public SDKDescriptor() {
		super();
	}

	/**
	 * Copy ctor.
	 */
	public SDKDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return SDKProperties.PROPERTY_SCOPE;
	}

	@Override
	public IRegistry<ISDKDescriptor> getRegistry() {
		// Only narrows the declared return type to satisfy ISDKDescriptor; the behaviour is the
		// inherited one.
		return super.getRegistry();
	}
}
