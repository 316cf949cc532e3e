/*
 * Binds the generic entity provider to kit descriptors and kit entities.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;

public interface IKitProvider extends IEntityProvider<IKitDescriptor,IKit> {

}
