package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;

@ScriptReferenced
public interface IManagerListener<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> {

	/**
	 * Receives events about descriptors. Events about entities arrive separately through
	 * managerEventFired.
	 */
	void registryEventFired(IEvent<Descriptor> event);

	/**
	 * An event may represent a change related to entity.
	 */
	void managerEventFired(IEvent<Entity> event);

}
