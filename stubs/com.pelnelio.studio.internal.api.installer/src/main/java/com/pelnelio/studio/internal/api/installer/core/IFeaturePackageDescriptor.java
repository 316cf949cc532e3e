/*
 * Stand-in for the installer API's IFeaturePackageDescriptor (com.pelnelio.studio.internal.api.installer.core),
 * which no registry serves: a feature package found in the update sites.
 */
package com.pelnelio.studio.internal.api.installer.core;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public interface IFeaturePackageDescriptor {

	/** The feature group unit this package installs. */
	IInstallableUnit getInstallableUnit();
}
