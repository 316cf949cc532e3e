package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * An installable {@link IDescriptorEntity}.
 */
public interface IInstallableEntity<Descriptor extends IDescriptor> extends IDescriptorEntity<Descriptor> {

}
