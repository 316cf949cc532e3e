package com.pelnelio.ide.part.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;

/**
 * Interface for accessing part descriptors.
 * The purpose of this class is to provide
 * an interface to access part-specific
 * settings. The part interface provides
 * basic information about the part.
 *
 */
public interface IPart extends IDescriptorEntity<IPartDescriptor>, IPartOrGroupDescriptorBase<IPartGroup> {


}
