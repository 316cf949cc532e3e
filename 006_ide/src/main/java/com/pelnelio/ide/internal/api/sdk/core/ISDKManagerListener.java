package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

/**
 * Listener interface for SDK manager events.
 * 
 * @see IManagerListener
 */
public interface ISDKManagerListener extends IManagerListener<ISDKDescriptor, ISDK> {
}
