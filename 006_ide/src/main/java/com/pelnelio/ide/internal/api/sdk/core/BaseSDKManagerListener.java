package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.BaseManagerListener;

/**
 * Convenience parent for implementations of {@link ISDKManagerListener}.
 */
public class BaseSDKManagerListener extends BaseManagerListener<ISDKDescriptor, ISDK>
		implements ISDKManagerListener {
}
