/*
 * Stand-in for the installer API's package registry (com.pelnelio.studio.internal.api.installer.core), which no
 * registry serves: finds feature packages in the p2 metadata repositories the agent knows.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class PackageRegistry {

	private final Map<String, IFeaturePackageDescriptor> features = new HashMap<String, IFeaturePackageDescriptor>();

	/**
	 * The package of the latest unit with the given id ("id" or "id/version") in the agent's
	 * metadata repositories, made once and kept; null when no repository holds it.
	 */
	public synchronized IFeaturePackageDescriptor ensureFeatureFromIU(IProvisioningAgent agent, String iu) {
		IFeaturePackageDescriptor feature = features.get(iu);
		if (feature == null) {
			IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
			if (manager == null)
				return null;
			IQueryResult<IInstallableUnit> result = manager.query(P2InstallerUtils.createIUQueryForString(iu), new NullProgressMonitor());
			if (result.isEmpty())
				return null;
			final IInstallableUnit unit = result.iterator().next();
			feature = () -> unit;
			features.put(iu, feature);
		}
		return feature;
	}
}
