/*
 * SDK entity that reads its include and library path lists from descriptor properties and turns
 * the relative entries into full paths through the inherited fetchFullPathList helper.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.BaseDevModeInstallableEntity;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Stock implementation of {@link ISDK}
 */
public class BaseSDK extends BaseDevModeInstallableEntity<ISDKDescriptor> implements ISDK {
	public BaseSDK(ISDKDescriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
	}

	@Override
	protected String getDefaultPropertyScope() {
		// Same scope as SDKDescriptor, so the entity and its descriptor look up property names
		// against one scope.
		return SDKProperties.PROPERTY_SCOPE;
	}

	@Override
	public IPath[] getIncludePaths() throws IOException {
		List<String> relPaths = gatherListProperty(SDKProperties.INCLUDE_PATHS);
		return fetchFullPathList(relPaths);
	}

	@Override
	public IPath[] getLibraryPaths() throws IOException {
		List<String> relPaths = gatherListProperty(SDKProperties.LIBRARY_PATHS);
		return fetchFullPathList(relPaths);
	}

}
