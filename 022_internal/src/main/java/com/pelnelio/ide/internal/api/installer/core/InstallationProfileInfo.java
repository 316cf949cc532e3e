package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

/**
 * The installation info holds a cache of IUs for a given profile, and allows to quickly check the installation
 * state of a given IU for consumers of that profile.
 * 
 *
 */
public class InstallationProfileInfo implements IInstallationProfileInfo {
	
	private String id;
	private Map<String, IInstallableUnit> idToIUMap = new HashMap<String, IInstallableUnit>();
	private Map<String, Boolean> knownInstallState = new HashMap<String, Boolean>();
	private IProfile profile;
	private boolean isRunningProfile;
	private Map<IInstallableUnit, Set<IInstallableUnit>> iuDependenciesCache = new HashMap<IInstallableUnit, Set<IInstallableUnit>>();

	/**
	 * id must not be null. The profile lookup may return null, in which case nothing is cached as
	 * installed.
	 */
	public InstallationProfileInfo(IProvisioningAgent agent, String id, IProgressMonitor monitor) {
		if (id == null) {
			throw new IllegalArgumentException();
		}
		this.id = id;
		/*
		 * can be null
		 */
		profile = P2InstallerUtils.findProfileFromId(agent, id);
		// The running profile is matched by the effective profile id or one of two literal ids.
		// This makes exists() true even without a profile object.
		isRunningProfile = id.equals(P2InstallerUtils.getEffectiveProfile()) ||
				"_SELF_".equals(id) ||
				"SelfHostingProfile".equals(id);
		fetchInstallStates(monitor);
	}

	/**
	 * There is no null check here; a null profile throws NullPointerException on getProfileId().
	 */
	public InstallationProfileInfo(IProfile profile, IProgressMonitor monitor) {
		this.id = profile.getProfileId();
		this.profile = profile;
		isRunningProfile = id.equals(P2InstallerUtils.getEffectiveProfile()) ||
				"_SELF_".equals(id) ||
				"SelfHostingProfile".equals(id);
		fetchInstallStates(monitor);
	}

	private void fetchInstallStates(IProgressMonitor monitor) {
		// The cache is filled only when a profile exists and test mode is not NEW. Otherwise every
		// IU starts unknown, and isInstalled falls through to the dev-mode or false path.
		if (profile != null && P2InstallerUtils.installTestMode != P2InstallerUtils.InstallTestMode.NEW) {
			/*
			 * OLD mode: non-null profile
			 */
			IQuery<IInstallableUnit> query = QueryUtil.createIUAnyQuery();
			// The query matches every IU, and every IU returned is marked installed.
			IQueryResult<IInstallableUnit> result = profile.available(query, monitor);
			Set<IInstallableUnit> ius = result.toSet();
			for (IInstallableUnit iu: ius) {
				idToIUMap.put(iu.getId(), iu);
				knownInstallState.put(iu.getId(), true);
			}
		} else {
			/*
			 * NEW mode: either null profile, or test mode NEW
			 */
			// nothing is known as installed here.
		}
	}
	

	@Override
	public String toString() {
		return "ProfileInfo: " + id + (isRunningProfile ? " (current)" : "") + (exists() ? " (exists)" : " (new)");
	}

	/**
	 * Hash and equality use only id, so two infos for the same profile are equal whatever their
	 * cached state.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InstallationProfileInfo other = (InstallationProfileInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#getProfileId()
	 */
	@Override
	public String getProfileId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#exists()
	 */
	@Override
	public boolean exists() {
		if (profile == null && isRunningProfile == false) {
			return false; // no profile found and not the running one
		} 
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#isInstalled(java.lang.String)
	 */
	@Override
	public boolean isInstalled(String iu) {
		// Every answer is cached, including false. After that, only registerIU changes it.
		Boolean state = knownInstallState.get(iu);
		if (state != null) {
			return state;
		} 
		// In a PDE launch of the running profile, the state comes from the dev-mode check instead
		// of p2 metadata.
		if (DevModeUtils.isPlatformPDELaunch() && isRunningProfile) {
			boolean isInstalled = DevModeUtils.isDevModeFeatureProbablyInstalled(iu);
			// cache it
			knownInstallState.put(iu, isInstalled);
			return isInstalled;
		} 
		knownInstallState.put(iu, false);
		return false;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#getInstalledIUs()
	 */
	@Override
	public Collection<IInstallableUnit> getInstalledIUs() {
		// An IU is returned only if it is marked true and also present in idToIUMap. Ids cached
		// true by the dev-mode path have no IU object and are left out.
		Set<IInstallableUnit> ius = new HashSet<IInstallableUnit>();
		
		for (Map.Entry<String, Boolean> ent: knownInstallState.entrySet()) {
			if (Boolean.TRUE.equals(ent.getValue())) {
				IInstallableUnit iu = idToIUMap.get(ent.getKey());
				if (iu != null) {
					ius.add(iu);
				}
			}
		}
		
		return ius;
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#getIdToIUMap()
	 */
	@Override
	public Map<String, IInstallableUnit> getIdToIUMap() {
		// This returns the internal map itself, so changes by the caller affect getInstalledIUs.
		return idToIUMap;
	}
	
	/**
	 * locally caches and updates an installation state (after install/uninstall)
	 * @param iu
	 * @param installed
	 */
	public void registerIU(IInstallableUnit iu, boolean installed) {
		// iu must not be null. Its state and IU object replace any earlier entry for the same id.
		knownInstallState.put(iu.getId(), installed);
		idToIUMap.put(iu.getId(), iu);
	}


	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo#findAllDependenciesOf(org.eclipse.equinox.p2.metadata.IInstallableUnit)
	 */
	@Override
	public Set<IInstallableUnit> findAllDependenciesOf(IInstallableUnit iu) {
		// use cache
		Set<IInstallableUnit> deps = iuDependenciesCache.get(iu);
		// look up dependencies
		if (deps == null) {
			// Computed once per IU and kept for the life of this object; registerIU does not clear
			// it.
			deps = P2InstallerUtils.findAllDependenciesOf(profile, iu);
			iuDependenciesCache.put(iu, deps);
		}
		return deps;
	}
}
