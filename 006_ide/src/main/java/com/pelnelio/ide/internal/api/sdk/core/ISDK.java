package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IDescribableVersionedEntity;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * Common base interface for SDKs.
 * 
 * @see IManager
 * @see IManagerListener
 */
public interface ISDK extends IDescribableVersionedEntity<ISDKDescriptor>, IInstallableEntity<ISDKDescriptor> {
	/**
	 * Gets the include paths for the SDK.
	 * 
	 * @return an array of include paths into the SDK
	 * @throws IOException
	 *             if a path cannot be resolved
	 */
	public IPath[] getIncludePaths() throws IOException;

	/**
	 * Gets the library paths for the SDK.
	 * 
	 * @return an array of library paths into the SDK
	 * @throws IOException
	 *             if a path cannot be resolved
	 */
	public IPath[] getLibraryPaths() throws IOException;
}
