package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;

/**
 * Interface for a SDK provider.
 * 
 */
public interface ISDKProvider extends IEntityProvider<ISDKDescriptor, ISDK> {
}
