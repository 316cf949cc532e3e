/*
 * Stand-in for the installer API's IPackageInstallationWork (com.pelnelio.studio.internal.api.installer.core),
 * which no registry serves: the set of feature packages an installer run works on.
 */
package com.pelnelio.studio.internal.api.installer.core;

import java.util.Map;

import org.eclipse.equinox.p2.core.IProvisioningAgent;

public interface IPackageInstallationWork {

	IProvisioningAgent getProvisioningAgent();

	/** Sets the given packages to the given states; other packages keep theirs. */
	void updateWorkStates(Map<IFeaturePackageDescriptor, PackageWorkState> workStates);
}
