package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Interface for an SDK detector.
 */
public interface ISDKDetector extends IDetector<ISDKDescriptor> {
}
