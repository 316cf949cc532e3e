/*
 * Entity over a versioned descriptor that is itself versionable and offers both its id and an
 * unversioned id.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IVersionable;
import com.pelnelio.ide.core.IVersionedDescriptor;

/**
 * Describable version of {@link IDescriptorEntity}
 */
public interface IDescribableVersionedEntity<Descriptor extends IVersionedDescriptor> extends IDescriptorEntity<Descriptor>, IVersionable {

    @Override
    public String getId();

    public String getUnversionedId();

}
