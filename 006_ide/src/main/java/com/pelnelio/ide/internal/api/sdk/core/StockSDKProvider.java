/*
 * Supplies SDK entities by wrapping each descriptor and its providing bundle ID in a BaseSDK.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.BaseMapEntityProvider;

import org.eclipse.core.runtime.CoreException;

public class StockSDKProvider extends BaseMapEntityProvider<ISDKDescriptor, ISDK> implements ISDKProvider {
	@Override
	protected ISDK createEntity(ISDKDescriptor desc, String providingBundleId) throws CoreException {
		return new BaseSDK(desc, providingBundleId);
	}
}
