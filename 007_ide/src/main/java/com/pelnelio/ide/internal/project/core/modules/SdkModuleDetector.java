package com.pelnelio.ide.internal.project.core.modules;

import com.pelnelio.ide.internal.api.project.core.modules.BaseModuleDetector;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Finds the modules an SDK ships: the .slsproj files below the StudioModules folder of the SDK's
 * installation path.
 */
public class SdkModuleDetector extends BaseModuleDetector {

	/**
	 * Every registered SDK, in the standard order.
	 */
	@Override
	protected List<ISDKDescriptor> gatherSDKs() {
		List<ISDKDescriptor> sdks = new ArrayList<ISDKDescriptor>(Arrays.asList(SDK.manager().getRegistry().getAllDescriptors()));
		standardSort(sdks);
		return sdks;
	}

	@Override
	protected boolean isCompatibleSDK(String sdkId) {
		return SDK.manager().findDescriptor(sdkId) != null;
	}

	@Override
	protected List<IPath> gatherDirectoryPathsForSDK(ISDKDescriptor sdk) {
		try {
			IPath path = sdk.getInstallationPath();
			if (path != null && !path.isEmpty()) {
				return Collections.singletonList(path);
			}
		} catch (IOException e) {
			Activator.reporter.logError("cannot locate SDK " + sdk.getId(), e);
		}
		return Collections.emptyList();
	}

	/**
	 * The SDK id without its version.
	 */
	@Override
	protected String getBaseModuleIdFromSDK(ISDKDescriptor sdk) {
		String id = sdk.getId();
		int idx = id.indexOf(':');
		return idx < 0 ? id : id.substring(0, idx);
	}
}
