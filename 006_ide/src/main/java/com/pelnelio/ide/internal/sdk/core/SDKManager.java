package com.pelnelio.ide.internal.sdk.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseVersionedManager;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDKProperties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Default SDK manager for an application.
 * 
 * @see IDefaultPartSource
 * @see SDK#manager()
 * @see SDKRegistry
 */
public class SDKManager extends BaseVersionedManager<ISDKDescriptor, ISDK>
		implements ISDKManager, IExtensionManagerHolder {
	/**
	 * Constant for the default SDK provider element.
	 */
	public static final String SDK_PROVIDER_ELEMENT = "sdkProvider";

	// --- manager instantiation

	/**
	 * Factory method for the SDK manager.
	 */
	public static SDKManager create() {
		// Production manager: test mode is off, and test plug-ins are excluded from the extension
		// scan.
		return new SDKManager(false, new ExcludeTestPluginsFilter());
	}

	/**
	 * Factory method for the sandboxed SDK manager.
	 */
	public static SDKManager createForSandbox() {
		// Test mode is on but the plug-in set is the production one; SDK.manager() resets it
		// before startup.
		return new SDKManager(true, new ExcludeTestPluginsFilter());
	}

	/**
	 * Factory method for the testing SDK manager.
	 */
	public static SDKManager createForTesting() {
		// Only test plug-ins are scanned, so production SDK contributions are never seen.
		SDKManager sdkMgr = new SDKManager(true, new OnlyTestPluginsFilter());
		// These testing managers are not built by the SDK holder, so they reset and start their
		// own extensions.
		sdkMgr.reset();

		// force startup
		sdkMgr.getExtensionManager().startup();
		return sdkMgr;
	}

	/**
	 * Factory method for the testing SDK manager.
	 */
	public static SDKManager createWithFilterForTesting(ITypedFilter<IConfigurationElement> filter) {
		SDKManager sdkMgr = new SDKManager(true, filter);
		sdkMgr.reset();

		// force startup
		sdkMgr.getExtensionManager().startup();
		return sdkMgr;
	}

	/**
	 * Protected ctor.
	 * 
	 * @param testMode
	 * @param filter
	 *            the config element filter
	 */
	protected SDKManager(boolean testMode, ITypedFilter<IConfigurationElement> filter) {
		// The sync label matches the registry detector label, so both scans report the same
		// progress text.
		super(ManagerConfigFactory
				.forRegistryAndEntity(SDKRegistry.createFactory(), ISDK.class)
				.isTestMode(testMode)
				.isAutoEnable(true)
				.withSyncLabel("Scanning SDKs...")
				.withConfigurationElementFilter(filter)
				.withRegistry(SDKRegistry.class)
				.withProviderExtensionElement(SDK_PROVIDER_ELEMENT)
				.createExtensionBackedManagerConfig());
	}

	// --- IManager conformance

	@Override
	public ISDKDescriptor createDescriptor() {
		return new SDKDescriptor();
	}

	@Override
	public ISDKDescriptor createDescriptor(MDescriptor desc) {
		return new SDKDescriptor(desc);
	}

	// --- core behaviors

	/**
	 * Unconditionally tells the SDK manager to realize a part given a descriptor.
	 * 
	 * @param desc
	 *            the descriptor
	 * @return the fully resolved part
	 */
	public ISDK forceCreateSDK(ISDKDescriptor desc) throws CoreException {
		return realizeEntity(desc);
	}

	// --- common SDK operations

	@Override
	public boolean isCompatibleWithSDK(ISDKDescriptor desc, String otherSdkId) {
		// Compatibility comes only from the given descriptor's sdkCompatibility property, not from
		// the other SDK's.
		return Compatibility.fromProperty(desc, SDKProperties.SDK_COMPATIBILITY).isCompatibleWith(otherSdkId);
	}

	@Override
	public ISDKDescriptor[] getCompatibleSDKDescriptors(ISDKDescriptor desc) {
		ICompatibilityQuery<ISDKDescriptor> query = Compatibility.fromProperty(desc,
				SDKProperties.SDK_COMPATIBILITY);

		return query.getCompatibleDescriptors(this);
	}

	@Override
	public void setDefaultSelection(ISDK... selection) {
		// Each SDK goes to the parent one at a time, in array order; an empty array does nothing.
		for (ISDK sdk : selection) {
			super.setDefaultSelection(sdk);
		}
	}

}
