/*
 * Stand-in for the installer API's InstallRegistryInfo (com.pelnelio.studio.internal.api.installer.core), which
 * no registry serves. STAGING is the registry of the packages the update sites offer.
 */
package com.pelnelio.studio.internal.api.installer.core;

public enum InstallRegistryInfo {
	STAGING;

	private final PackageRegistry packageRegistry = new PackageRegistry();

	public PackageRegistry getPackageRegistry() {
		return packageRegistry;
	}
}
