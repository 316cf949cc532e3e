package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * An entity is itself an IDescriptor and is also backed by a separate Descriptor, returned by
 * getDescriptor.
 */
public interface IDescriptorEntity<Descriptor extends IDescriptor> extends IDescriptor {

    public IManager<Descriptor,? extends IDescriptorEntity<Descriptor>> getManager();

    /**
     * Returns the descriptor object that is currently the base for this entity.
     * @return the descriptor
     */
    public <T extends Descriptor> T getDescriptor();

}
