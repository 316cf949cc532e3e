/*
 * Receives each registry event fired for descriptors of the given describable type.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.ScriptReferenced;

@ScriptReferenced
public interface IRegistryListener<Descriptor extends IDescribable> {

	void eventFired(RegistryEvent<Descriptor> event);


}
