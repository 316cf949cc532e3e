package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;

/**
 * Notified with the entity chosen in a selector, typed by its descriptor.
 */
public interface ISelectorListener<Descriptor extends IDescriptor,
                                   Entity extends IDescriptorEntity<Descriptor> > {
    /**
     * Called when an entity has been selected.
     * @param entity the selected entity
     */
    public void entitySelected(Entity entity);    

}
