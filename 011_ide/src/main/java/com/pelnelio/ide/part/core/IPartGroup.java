package com.pelnelio.ide.part.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;

/**
 * Interface for accessing part group entities. The entity wraps
 * {@link IPartGroupDescriptor} and provides access to parts.
 *
 */
public interface IPartGroup extends IDescriptorEntity<IPartGroupDescriptor>, IPartOrGroupDescriptorBase<IPartGroup> {

}
