package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

import org.eclipse.core.runtime.CoreException;

/**
 * Supplies entities for descriptors; providers are registered with an IEntityManager per id
 * through registerProvider.
 */
public interface IEntityProvider<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> {

    /**
     * Gives the provider the manager it serves.
     */
    public <MgrListener extends IManagerListener<Descriptor,Entity>> void setManagerService(IManager<Descriptor,Entity> aManager);

    public void dispose();

    /**
     * Retrieve the entity for the specified descriptor.
     * @param descriptor the descriptor for which to retrieve the entity
     * @return the entity
     * @throws CoreException if the entity cannot be provided for the descriptor
     */
    public Entity getEntity(Descriptor descriptor) throws CoreException;

    /**
     * Returns all of the entities of this type that are known in this session.
     */
    public Entity[] getEntities();
}
