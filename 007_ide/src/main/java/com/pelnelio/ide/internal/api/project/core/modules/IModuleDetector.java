/*
 * Module detector contract; KEY_SCAN_FOR_SDK names the parameter holding an SDK id to scan.
 */
package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Detector for finding modules
 * 
 */
public interface IModuleDetector extends IDetector<IModuleDescriptor> {

	static final String KEY_SCAN_FOR_SDK = "keyScanForSDK";
}
