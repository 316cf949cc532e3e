/*
 * An IInstallationProfileInfo that knows no installable units: every install query answers false
 * or an empty collection, and the profile counts as existing only when its id equals the effective
 * profile.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public class NullInstallationProfileInfo implements IInstallationProfileInfo {
	
	private String profileId;
	private boolean isRunningProfile;
	
	public NullInstallationProfileInfo(String profileId) {
		this.profileId = profileId;
		
		// profileId must be non-null or this throws NullPointerException; unlike
		// InstallationProfileInfo, the ids "_SELF_" and "SelfHostingProfile" do not count as the
		// running profile here.
		isRunningProfile = profileId.equals(P2InstallerUtils.getEffectiveProfile());
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#getProfileId()
	 */
	@Override
	public String getProfileId() {
		return profileId;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#exists()
	 */
	@Override
	public boolean exists() {
		return isRunningProfile;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#isInstalled(java.lang.String)
	 */
	@Override
	public boolean isInstalled(String iu) {
		// Answers false for every id, including null, and caches nothing.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#getInstalledIUs()
	 */
	@Override
	public Collection<IInstallableUnit> getInstalledIUs() {
		// The empty collections returned by these methods are immutable, so a caller that tries to
		// add to them gets UnsupportedOperationException.
		return Collections.emptyList();
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#getIdToIUMap()
	 */
	@Override
	public Map<String, IInstallableUnit> getIdToIUMap() {
		return Collections.emptyMap();
	}


	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#findAllDependenciesOf(org.eclipse.equinox.p2.metadata.IInstallableUnit)
	 */
	@Override
	public Set<IInstallableUnit> findAllDependenciesOf(IInstallableUnit iu) {
		// can not have dependencies, so return empty set
		return Collections.emptySet();
	}

}
