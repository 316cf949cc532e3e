package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Empty implementation of IManagerListener
 */
public class BaseManagerListener<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> implements IManagerListener<Descriptor, Entity> {

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IManagerListener#registryEventFired(com.pelnelio.ide.internal.api.core.manager.IEvent)
	 */
	@Override
	public void registryEventFired(IEvent<Descriptor> event) {
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IManagerListener#managerEventFired(com.pelnelio.ide.internal.api.core.manager.IEvent)
	 */
	@Override
	public void managerEventFired(IEvent<Entity> event) {
	}
	
}
