package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

/**
 * Descriptor for SDK's. Developers should not implement this interface! Instead collaborate with the IDE
 * developers.
 * 
 * @see IDescribableVersionedEntity
 * @see IVersionedManager
 */
@ScriptReferenced
public interface ISDKDescriptor extends IVersionedDescriptor {
	/**
	 * Overridden only to narrow the registry's type parameter to SDK descriptors.
	 */
	@Override
	public IRegistry<ISDKDescriptor> getRegistry();
}
