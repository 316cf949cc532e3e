/*
 * Kit provider for the map-based entity framework: it turns each kit descriptor into a BaseKit
 * bound to the part manager obtained through the manager's typed adapter.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.BaseMapEntityProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.kit.core.BaseKit;

import org.eclipse.core.runtime.CoreException;

/**
 * Basic implementation of a kit provider.
 */

public class BaseKitProvider extends BaseMapEntityProvider<IKitDescriptor,IKit> {

	@Override
	protected IKit createEntity(IKitDescriptor desc, String providingBundleId) throws CoreException {
		return new BaseKit(manager.getTypedAdapter(IPartManager.class), desc, providingBundleId);
	}

}
