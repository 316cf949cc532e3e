package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IVersionedManager;
import com.pelnelio.ide.internal.sdk.core.Activator;

/**
 * The "hub" for SDKs. Singleton access is through {@link SDK#manager()}.
 * 
 * <p>
 * Products consume this manager when they wants to consume the {@link ISDK} entities based on a given {@link ISDKDescriptor} instance.
 * <p>
 * Developers working on SDK management write plug-ins that contribute to the extension point, and descriptors computed by those plug-in's detectors have properties that constitute their
 * declarations and describe capabilities of SDKs, and also specify how an SDK referenced by a descriptor can be externally realized.
 * 
 * 
 * @see SDK#manager()
 * @see SDKRegistry
 * @see IManager
 * @see IManagerListener
 */
public interface ISDKManager extends IVersionedManager<ISDKDescriptor, ISDK> {
	/**
	 * The none SDK.
	 */
	public static final String NONE_SDK_ID = Activator.ID + ".none" + ":0.0.0";

	/**
	 * Check if a SDK is compatible with a specified SDK.
	 * 
	 * @param desc
	 *            the descriptor of the SDK
	 * @param otherSdkId
	 *            the ID of the other SDK
	 * @return <code>true</code> if the SDK is compatible with the specified SDK, <code>false</code> otherwise
	 */
	public boolean isCompatibleWithSDK(ISDKDescriptor desc, String otherSdkId);

	/**
	 * Finds all available SDKs compatible with the given build environment.
	 * 
	 * @param desc
	 *            the SDK descriptor
	 * @return an array of compatible descriptors
	 */
	public ISDKDescriptor[] getCompatibleSDKDescriptors(ISDKDescriptor desc);
}
