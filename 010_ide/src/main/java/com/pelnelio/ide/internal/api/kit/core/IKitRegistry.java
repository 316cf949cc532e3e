package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistry;

/**
 * The kit registry. Map each kit ID to a kit descriptor.
 */
public interface IKitRegistry extends IDatabaseBackedRegistry<IKitDescriptor> {

}
