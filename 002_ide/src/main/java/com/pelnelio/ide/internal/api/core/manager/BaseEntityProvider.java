/*
 * Abstract base for entity providers created as executable extensions. The platform's
 * setInitializationData call records the namespace of the declaring extension, and
 * setManagerService supplies the manager whose entities this provider hands out. dispose removes
 * from that manager every entity the subclass reports through getEntities, then drops the manager
 * reference.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Base class for entity providers
 */
public abstract class BaseEntityProvider<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>>
	implements IEntityProvider<Descriptor, Entity>, IExecutableExtension {

	protected String providingBundle;
	protected IManager<Descriptor, Entity> manager;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		this.providingBundle = config.getDeclaringExtension().getNamespaceIdentifier();
	}
	
	@Override
	public <MgrList extends IManagerListener<Descriptor, Entity>> void setManagerService(IManager<Descriptor, Entity> manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IEntityProvider#dispose()
	 */
	@Override
	public void dispose() {
		// getEntities runs while manager is still set, because BaseMapEntityProvider's getEntities
		// reads the entity class from it; the cast means dispose needs a BaseManager as the
		// manager service.
		for (Entity ent : getEntities())
			((BaseManager) manager).removeEntity(ent);
		manager = null;
	}

}
