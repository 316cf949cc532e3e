package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IManager;

/**
 * The IKitManager is the main entry point for most uses. Use the static methods on
 * the Kit class to get the manager.
 */

public interface IKitManager extends IManager<IKitDescriptor, IKit>, IKitRegistry {

	/**
	 * ID of the kit meaning no selection. Its compatibility string is ALL, and kit detection from
	 * a device part skips it.
	 */
	String NONE_KIT_ID = "com.pelnelio.ide.kit.none"; //$NON-NLS-1$
	String WIRELESS_KIT_ID = "com.pelnelio.kit.si32.wireless.wstk"; //$NON-NLS-1$

	/**
	 * Get a pure registry. This is often helpful if only a registry
	 * interface is needed.
	 * 
	 * @return the registry for kits
	 */
	
	IKitRegistry getRegistry();

}
