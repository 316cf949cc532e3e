/*
 * Entity provider that creates entities lazily and caches one per descriptor in a HashMap.
 * getEntity returns the cached entity, or builds one through createEntity and passes the
 * descriptor's providing bundle id when it has one. A registry listener attached in
 * setManagerService evicts the cached entity when its descriptor is removed or changed, so the
 * next getEntity builds a fresh one. dispose detaches that listener before the base class removes
 * the entities from the manager.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * IEntityProvider implementation using a Map
 */
public abstract class BaseMapEntityProvider<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends BaseEntityProvider<Descriptor, Entity> {

	protected Map<Descriptor, Entity> map = new HashMap<Descriptor, Entity>();
	private IRegistryListener<Descriptor> registryListener;

	@Override
	public <MgrList extends IManagerListener<Descriptor, Entity>> void setManagerService(IManager<Descriptor, Entity> manager) {
		// When the manager is replaced, the old manager stops notifying this provider before a new
		// listener is registered on the new one.
		if (this.manager != null)
			this.manager.removeRegistryListener(registryListener);
		super.setManagerService(manager);
		registryListener = new IRegistryListener<Descriptor>() {
			@Override
			public void eventFired(RegistryEvent<Descriptor> event) {
				// A changed descriptor drops its entity so that getEntity rebuilds it from the
				// descriptor's new state.
				if (event.isRemoved() || event.isChanged())
					map.remove(event.getObject());
			}
		};
		manager.addRegistryListener(registryListener);
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IEntityProvider#dispose()
	 */
	@Override
	public void dispose() {
		// Must run before super.dispose, which sets manager to null.
		manager.removeRegistryListener(registryListener);
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IEntityProvider#getEntity(com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public Entity getEntity(Descriptor desc) throws CoreException {
		Entity ent = map.get(desc);
		if (ent == null) {
			// Descriptors that are not IDescriptorInternal get a null bundle id.
			ent = createEntity(desc, desc instanceof IDescriptorInternal ? ((IDescriptorInternal) desc)
							.getProvidingBundleId() : null);
			// A null from createEntity is stored as well, but map.get then returns null again, so
			// the next call retries creation.
			map.put(desc, ent);
		}
		return ent;
	}

	/**
	 * @param desc
	 * @param providingBundle 
	 * @return a new entitty for the descriptor
	 * @throws CoreException
	 */
	protected abstract Entity createEntity(Descriptor desc, String providingBundle) throws CoreException;

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IEntityProvider#getEntities()
	 */
	@Override
	public Entity[] getEntities() {
		// Copies the cached entities into an array of the manager config's entity interface type;
		// the order follows the HashMap and is unspecified.
		return (Entity[]) ArrayUtils.toArray(((BaseManager) manager).getConfig().getEntityIntfClass(), map.values());
	}

}
