/*
 * Combines descriptor lookup and entity management for one descriptor type, and adds access to the
 * manager configuration, listener registration, a reset operation and enablement of descriptors
 * for the next startup.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;

import java.util.Collection;

@ScriptReferenced
public interface IManager<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends
		IDescriptorManager<Descriptor>, IEntityManager<Descriptor, Entity> {
	
	IManagerConfig<Descriptor, Entity> getConfig();

	void reset();

	void addListener(IManagerListener<Descriptor, Entity> listener);

	void removeListener(IManagerListener<Descriptor, Entity> listener);
	
	void addEnablementForNextStartup(String key, Collection<Descriptor> colDesc);
	
}
