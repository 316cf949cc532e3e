/*
 * Binds the generic manager listener to kit descriptors and kit entities.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

public interface IKitManagerListener extends IManagerListener<IKitDescriptor, IKit> {

}
