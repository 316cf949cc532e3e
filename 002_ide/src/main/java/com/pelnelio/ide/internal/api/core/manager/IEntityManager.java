package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;

import org.eclipse.core.runtime.CoreException;

/**
 * A very abstract interface for the class implementing a manager of entities
 * that are created for descriptors.
 */
@ScriptReferenced
public interface IEntityManager<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> {

	/**
	 * Registers a new entity provider with this manager for a particular
	 * id in this manager.
	 * @param id The id for which to register the entity provider
	 * @param provider a new provider
	 */
	public <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>>
		void registerProvider(String id, ProvType provider);

	/**
	 * Removes an associated provider from this entity manager.
	 * @param id the id of the descriptor this provider manages.
	 * @param provider the provider itself
	 */
	public <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>>
		void removeProvider(String id, ProvType provider);

	/**
	 * Return true if the entity for this descriptor is
	 * currently enabled.
	 * @param aDescriptor the descriptor
	 */
	public boolean isEnabled(Descriptor aDescriptor);

	/**
	 * @return true if the entity indicated is enabled
	 */
	public boolean isEnabled(String id);

    /**
     * @return true if the manager recognizes the id
     */
    public boolean isKnown(String id);

	/**
	 * Enables the entities for the descriptors for this manager.
	 * @param aDescriptors the descriptors for which to enable the entities
	 */
	public void enable(Descriptor... aDescriptors) throws CoreException;

	/**
	 * Disables the entities for the descriptors.
	 * @param aDescriptors the descriptors for which to disable the entities
	 */
	public void disable(Descriptor... aDescriptors) throws CoreException;

	/**
	 * @return all the entities in this manager, even the ones that are not
	 * enabled
	 */
	public Entity[] getAll();

    /**
     * @return all the entities in this manager ids
     */
    public String[] getAllIds();

    /**
     * @return the ids of all the entities in this manager that are enabled
     */
    public String[] findEnabledIds();

    /**
     * @return the entity for the given ID, or {@code null} if the ID does not exist for the manager
     */
	public Entity find(String id);

    /**
     * @return the entity for the given descriptor, or {@code null} if it does not exist for the manager
     */
	public Entity find(Descriptor aDescriptor);

	/**
	 * Compatible counterpart of find(String). Unlike getCompatible, it declares no CoreException.
	 */
	public Entity findCompatible(String id);

	/**
	 * Returns the entity for the specified id.
	 * @param id the id of the entity
	 * @return the entity
	 * @throws CoreException
	 */
	public Entity get(String id) throws CoreException;

    /**
     * <p>Returns the entity for the descriptor that was provided as a Descriptor.</p>
     * @param aDescriptor
     * @return the entity for the full descriptor object
     */
	public Entity get(Descriptor aDescriptor) throws CoreException;

	/**
	 * Compatible counterpart of get(String), declared to throw CoreException.
	 */
	public Entity getCompatible(String id) throws CoreException;

	/**
	 * Varargs; declared to throw CoreException like get(Descriptor).
	 */
	public Entity[] getAllFor(Descriptor... aDescriptors) throws CoreException;

	/**
	 * Reverse of getAllFor: maps entities back to their descriptors and declares no exception.
	 */
	public Descriptor[] getAllDescriptorsFor(Entity... anEntities);

	public Entity[] getDefaultSelection();

    /**
     * The default selection can be set from entities or from descriptors through this overload and
     * the next.
     */
    public void setDefaultSelection(Entity... aDesc);

    public void setDefaultSelection(Descriptor... aDesc);

}
