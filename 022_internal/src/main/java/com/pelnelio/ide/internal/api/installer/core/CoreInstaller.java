/*
 * Queues p2 install, update and removal requests for each profile, checks them against the current
 * installation, and runs them as provisioning jobs. Callers queue IUs with the queue and undo
 * methods, can call syncState to drop conflicting or needless entries, and then call
 * updateInstallation for each profile. updateInstallation adds dependencies to the install set
 * through ensureClosure, then runs performStage for removal, update and install, in that order.
 * Each stage asks the ICoreInstallerProvider for a ProfileChangeOperation and waits for its job,
 * while listeners get pre and post events around each stage and around the whole run. A platform
 * log listener collects corrupt-file and out-of-disk-space reports, which become CoreExceptions,
 * and each stage also writes a shell script of the equivalent p2 director command into the
 * installer log folder.
 */
package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseRegistry;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener.PostInstallEvent;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener.PreInstallEvent;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener.Stage;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils.InstallReleaseCompatibility;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils.InstallTestMode;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * Holds mutable per-profile queues and caches; only the getProfile*IUs accessors and ensureClosure
 * are synchronized, so the other methods share this state without locking.
 */
public class CoreInstaller {

	private final static boolean DEBUG = true;

	/**
	 * Null until the first call to getInstallerLogPath, then reused for the rest of the process.
	 */
	private static IPath logPath;
	/**
	 * Prefers an installerLogs folder under the platform configuration area and creates it if
	 * needed. It falls back to the host temporary path if the configuration URL can't be turned
	 * into a file or if the folder still doesn't exist after mkdirs.
	 */
	public static IPath getInstallerLogPath() {
		if (logPath == null) {
			try {
				String configPath = new File(URIUtils.fixFileURL(Platform.getConfigurationLocation().getURL())).getAbsolutePath();
				IPath path = new Path(configPath).append("installerLogs");
				File dir = path.toFile();
				dir.mkdirs();
				// mkdirs also returns false when the folder already exists, so the code checks for
				// existence instead of using its result.
				if (dir.exists()) {
					logPath = path;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (logPath == null) {
				logPath = HostUtils.getTemporaryPath();
			}
		}
		return logPath;
	}




	/**
	 * Status code for failure to install because of corrupt files.
	 */
	public static final int STATUS_DETECTED_CORRUPT_FILES = 12300;

	/**
	 * Status code for failure to install because a file could not be written because of out of space.
	 */
	public static final int STATUS_DETECTED_OUT_OF_DISK_SPACE = STATUS_DETECTED_CORRUPT_FILES + 1;

	/**
	 * Maps a query string (id or id/version) to the units found in the metadata repositories.
	 * Empty results are cached too, so a miss is not queried again.
	 */
	private Map<String, Set<IInstallableUnit>> iuToUnitsCache = new HashMap<String, Set<IInstallableUnit>>();

	// iu -> { dependency iuid/version }
	private Map<String, Set<String>> iuDependenciesCache = new HashMap<String, Set<String>>();

	// profileid -> { iuid/versionrange }
	private Map<String, Set<String>> profileInstallIUs = new LinkedHashMap<String, Set<String>>();

	// profileid -> { iuobj }
	private Map<String, Set<IInstallableUnit>> profileUpdateIUs = new LinkedHashMap<String, Set<IInstallableUnit>>();

	// profileid -> { iuid/version }
	private Map<String, Set<String>> profileRemoveIUs = new LinkedHashMap<String, Set<String>>();

	// ICoreInstallerListener
	private ListenerList<ICoreInstallerListener> listeners = new ListenerList<ICoreInstallerListener>();

	/**
	 * Must be set before updateInstallation runs a non-empty stage outside dry run, because
	 * performStage and waitForProvisioningJob call it directly.
	 */
	private ICoreInstallerProvider installerProvider;

	/**
	 * When true, stages still write their scripts and fire listener events, but no p2 operation is
	 * created.
	 */
	private boolean dryRun;




	public CoreInstaller() {
		// Dry run is on by default whenever P2InstallerUtils reports p2 installation disabled;
		// setDryRun can override it.
		this.dryRun = P2InstallerUtils.isP2InstallationDisabled();
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}



	/**
	 * Entries are stored as given, so both bare ids and id/version strings are accepted.
	 * Duplicates collapse in the LinkedHashSet, which keeps the order in which entries were first
	 * queued.
	 */
	public void queueInstallIUs(String profileId, String... ius) {
		if (ius == null || ius.length==0)
			return;
		Set<String> newIUs = profileInstallIUs.get(profileId);
		if (newIUs == null) {
			newIUs = new LinkedHashSet<String>();
			profileInstallIUs.put(profileId, newIUs);
		}
		newIUs.addAll(Arrays.asList(ius));

		// Drops this profile's cached dependency closure so that the next ensureClosure recomputes
		// it from the larger set.
		profileInstallIUsClosure.remove(profileId);
	}

	public void queueInstallIUs(String profileId, Collection<IInstallableUnit> ius) {
		if (ius == null || ius.isEmpty())
			return;
		Set<String> newIUs = profileInstallIUs.get(profileId);
		if (newIUs == null) {
			newIUs = new LinkedHashSet<String>();
			profileInstallIUs.put(profileId, newIUs);
		}
		for (IInstallableUnit iu : ius) {
			// Only the id is kept; the unit's version is not recorded.
			newIUs.add(iu.getId());
		}

		profileInstallIUsClosure.remove(profileId);
	}

	/**
	 * Unlike the install queues, removals leave profileInstallIUsClosure untouched, because the
	 * closure only covers install sets.
	 */
	public void queueRemoveIUs(String profileId, String... ius) {
		if (ius == null || ius.length==0)
			return;
		Set<String> removeIUs = profileRemoveIUs.get(profileId);
		if (removeIUs == null) {
			removeIUs = new LinkedHashSet<String>();
			profileRemoveIUs.put(profileId, removeIUs);
		}
		removeIUs.addAll(Arrays.asList(ius));
	}

	public void queueRemoveIUs(String profileId, Collection<IInstallableUnit> ius) {
		if (ius == null || ius.isEmpty()) return;
		Set<String> removeIUs = profileRemoveIUs.get(profileId);
		if (removeIUs == null) {
			removeIUs = new LinkedHashSet<String>();
			profileRemoveIUs.put(profileId, removeIUs);
		}
		for (IInstallableUnit iu : ius) {
			removeIUs.add(iu.getId());
		}
	}

	/**
	 * Updates are kept as unit objects rather than strings, so performStage hands them to the
	 * provider without a repository query.
	 */
	public void queueUpdateIUs(String profileId, IInstallableUnit... ius) {
		if (ius == null || ius.length==0)
			return;
		Set<IInstallableUnit> newIUs = profileUpdateIUs.get(profileId);
		if (newIUs == null) {
			newIUs = new LinkedHashSet<IInstallableUnit>();
			profileUpdateIUs.put(profileId, newIUs);
		}
		newIUs.addAll(Arrays.asList(ius));
	}

	/**
	 * Creates an empty removal set when none exists. This makes the profile appear in
	 * getAllProfiles, so syncState will load it.
	 */
	public void undoRemoveIUs(String profileId, String... ius) {
		if (ius == null || ius.length==0)
			return;
		Set<String> removeIUs = profileRemoveIUs.get(profileId);
		if (removeIUs == null) {
			removeIUs = new LinkedHashSet<String>();
			profileRemoveIUs.put(profileId, removeIUs);
		}
		removeIUs.removeAll(Arrays.asList(ius));
	}

	/**
	 * checks current installation, fills out <code>profileMap</code>
	 * and drops queued IUs that conflict with each other or need no work
	 */
	public void syncState(Map<String, IInstallationProfileInfo> profileMap, IProgressMonitor monitor) {
		// Profile ids from all three queues, taking install keys first, then removal keys, then
		// update keys.
		String[] allProfiles = getAllProfiles();

		// The total is sized for every queued entry plus one unit per profile, but only the
		// profile loop below reports progress.
		monitor.beginTask("Checking current installation", getTotalWork() + allProfiles.length);

		IProvisioningAgent agent = null;
		for (String profileId : allProfiles) {
			// Profiles already in the caller's map are reused and simply counted as done.
			if (!profileMap.containsKey(profileId)) {
				IProfile profile;

				try {
					// The agent is fetched only once a profile actually needs loading.
					if (agent == null)
						agent = P2InstallerUtils.getProvisioningAgent();
					profile = P2InstallerUtils.findOrCreateProfileFromId(agent, profileId);
				}
				catch (CoreException e) {
					Activator.reporter.logException(e);
					// On failure the error is logged and the method returns early, so the queues
					// stay unfiltered and monitor.done is not called.
					return;
				}

				P2InstallerUtils.ensureDevModeProfileLocation(agent, profile);

				// Each newly loaded profile info gets a one-unit share of the monitor.
				profileMap.put(profileId, new InstallationProfileInfo(profile, new SubProgressMonitor(monitor, 1)));
			}
			else {
				monitor.worked(1);
			}
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}

		// while installation trying to avoid a situation where an IU is in Install list as well as Removal list
		for (String profileId : profileInstallIUs.keySet()) {
			// Install takes precedence over removal: if "a" is queued for both in one profile,
			// only the install keeps it. Matching is by exact string, so "a" and "a/1.0.0" are
			// different entries.
			Set<String> installIUs = profileInstallIUs.get(profileId);
			Set<String> removeIUs = profileRemoveIUs.get(profileId);
			if (installIUs != null && removeIUs != null) {
				removeIUs.removeAll(installIUs);
			}
		}

		// while installation trying to avoid a situation where an IU is in Update list as well as Removal list
		for (String profileId : profileUpdateIUs.keySet()) {
			// Update takes precedence over removal; a removal entry is dropped when it equals the
			// id of a queued update unit.
			Set<IInstallableUnit> updateIUs = profileUpdateIUs.get(profileId);
			Set<String> removeIUs = profileRemoveIUs.get(profileId);
			if (updateIUs != null && removeIUs != null) {
				// use for-loop, removeAll() on a String/IInstallableUnit mixed list does not work
				for (IInstallableUnit iu: updateIUs)
					removeIUs.remove(iu.getId());
			}
		}

		// while installation trying to avoid a situation where an IU is in Update list as well as Install list
		for (String profileId : profileUpdateIUs.keySet()) {
			// Update also takes precedence over install, so an id in both lists is handled only by
			// the update stage. An install entry in id/version form does not equal iu.getId() and
			// stays in place.
			Set<IInstallableUnit> updateIUs = profileUpdateIUs.get(profileId);
			Set<String> installIUs = profileInstallIUs.get(profileId);
			if (updateIUs != null && installIUs != null) {
				// use for-loop, removeAll() on a String/IInstallableUnit mixed list does not work
				for (IInstallableUnit iu: updateIUs)
					installIUs.remove(iu.getId());
			}
		}

		// Entries are filtered against the current installation only for release compatibility
		// V2_UPDATE_1 or later, or in the EXISTING test mode; otherwise the queues keep their
		// entries whatever is installed.
		boolean incrementalUpdateNeeded = (P2InstallerUtils.installReleaseCompatibility.compareTo(InstallReleaseCompatibility.V2_UPDATE_1) >= 0);
		if (incrementalUpdateNeeded || P2InstallerUtils.installTestMode == InstallTestMode.EXISTING) {
			// don't install what is already installed
			for (String profileId : profileInstallIUs.keySet()) {
				IInstallationProfileInfo profileInfo = profileMap.get(profileId);
				Set<String> installIUs = profileInstallIUs.get(profileId);
				// Looping over a copied array lets entries be removed from the live set without a
				// ConcurrentModificationException. profileMap has an entry here for every profile,
				// because the loop above filled one for each id from getAllProfiles.
				for (String iu : installIUs.toArray(new String[installIUs.size()])) {
					if (profileInfo.isInstalled(iu)) {
						installIUs.remove(iu);
					}
				}
			}
			// don't remove what is not installed
			for (String profileId : profileRemoveIUs.keySet()) {
				IInstallationProfileInfo profileInfo = profileMap.get(profileId);
				Set<String> removeIUs = profileRemoveIUs.get(profileId);
				for (String iu : removeIUs.toArray(new String[removeIUs.size()])) {
					if (!profileInfo.isInstalled(iu)) {
						removeIUs.remove(iu);
					}
				}
			}
			// don't update what is not installed
			for (String profileId : profileUpdateIUs.keySet()) {
				IInstallationProfileInfo profileInfo = profileMap.get(profileId);
				Set<IInstallableUnit> updateIUs = profileUpdateIUs.get(profileId);
				for (IInstallableUnit iu : updateIUs.toArray(new IInstallableUnit[updateIUs.size()])) {
					// Update units are checked against the profile by id only.
					if (!profileInfo.isInstalled(iu.getId())) {
						updateIUs.remove(iu);
					}
				}
			}
		}
		monitor.done();
	}

	public void syncState(IProgressMonitor monitor) {
		// Loads profiles into a map that is thrown away afterwards, so only the filtering of the
		// queues has a lasting effect.
		syncState(new HashMap<String, IInstallationProfileInfo>(), monitor);
	}

	public String[] getInstallIUs() {
		// Union across all profiles; an entry queued for two profiles appears once, in the order
		// first seen.
		Set<String> ius = new LinkedHashSet<String>();
		for (String profileId : profileInstallIUs.keySet()) {
			ius.addAll(profileInstallIUs.get(profileId));
		}
		return ius.toArray(new String[ius.size()]);
	}

	public String[] getRemoveIUs() {
		Set<String> ius = new LinkedHashSet<String>();
		for (String profileId : profileRemoveIUs.keySet()) {
			ius.addAll(profileRemoveIUs.get(profileId));
		}
		return ius.toArray(new String[ius.size()]);
	}

	public IInstallableUnit[] getUpdateIUs() {
		Set<IInstallableUnit> ius = new LinkedHashSet<IInstallableUnit>();
		for (String profileId : profileUpdateIUs.keySet()) {
			ius.addAll(profileUpdateIUs.get(profileId));
		}
		return ius.toArray(new IInstallableUnit[ius.size()]);
	}

	/**
	 * Computes the dependency closure first, which under newer release compatibility merges
	 * dependencies into the install sets. The live map is returned, not a copy, so callers can see
	 * and change the queues. If the agent can't be obtained, the closure step is skipped and the
	 * map is returned as it is.
	 */
	public synchronized Map<String, ? extends Collection<String>> getProfileInstallIUs() {
		try {
			ensureClosure(P2InstallerUtils.getProvisioningAgent(), new NullProgressMonitor());
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
		return profileInstallIUs;
	}

	public synchronized Map<String, ? extends Collection<String>> getProfileRemoveIUs() {
		return profileRemoveIUs;
	}

	public synchronized Map<String, ? extends Collection<String>> getProfileUpdateIUs() {
		// Builds a fresh map of ids, so, unlike the install and remove getters, changes to the
		// result don't affect the queue.
		Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();
		for (Entry<String, ? extends Collection<IInstallableUnit>> ent : profileUpdateIUs.entrySet()) {
			Set<String> iuIds = new HashSet<String>();
			for (IInstallableUnit iu : ent.getValue())
				iuIds.add(iu.getId());
			map.put(ent.getKey(), iuIds);
		}
		return map;
	}

	public void addListener(ICoreInstallerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ICoreInstallerListener listener) {
		listeners.remove(listener);
	}

	public boolean isWorkToDo() {
		// True as soon as any set has an entry; empty sets left by undoRemoveIUs add nothing.
		if (getTotalWork() > 0)
			return true;

		return false;
	}

	protected int getTotalWork() {
		// Counts entries, not distinct IUs: an id queued for two profiles, or for install and
		// removal before syncState, counts once per set.
		int totalWork = 0;

		for (Set<String> ius : profileInstallIUs.values()) {
			totalWork += ius.size();
		}
		for (Set<String> ius : profileRemoveIUs.values()) {
			totalWork += ius.size();
		}
		for (Set<IInstallableUnit> ius : profileUpdateIUs.values()) {
			totalWork += ius.size();
		}
		return totalWork;
	}

	public String[] getAllProfiles() {
		Set<String> profiles = new LinkedHashSet<String>();
		profiles.addAll(profileInstallIUs.keySet());
		profiles.addAll(profileRemoveIUs.keySet());
		profiles.addAll(profileUpdateIUs.keySet());

		return profiles.toArray(new String[profiles.size()]);
	}

	/**
	 *
	 * @param installerProvider
	 *            - is used to provide ProfileChangeOperation based on installable units
	 */
	public void setInstallerProvider(ICoreInstallerProvider installerProvider) {
		this.installerProvider = installerProvider;
	}

	/**
	 * Per-profile cache of the install set plus its dependencies. A key being present means the
	 * closure was already computed (and merged, if enabled); queueInstallIUs removes the key
	 * whenever that profile's queue grows.
	 */
	private Map<String, Set<String>> profileInstallIUsClosure = new LinkedHashMap<String, Set<String>>();

	/**
	 * Computes the closure at most once per profile until it is invalidated. The monitor has an
	 * unknown total, and each profile processed takes one sub-unit.
	 */
	private synchronized void ensureClosure(IProvisioningAgent agent, IProgressMonitor monitor) {
		monitor.beginTask("", IProgressMonitor.UNKNOWN);

		IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		for (String profileId : profileInstallIUs.keySet()) {
			if (!profileInstallIUsClosure.containsKey(profileId)) {
				Set<String> orig = profileInstallIUs.get(profileId);
				// Works on a copy so that the queued set stays unchanged until it is decided
				// whether to merge.
				Set<String> transitiveIUs = new HashSet<String>(orig);
				populateTransitiveIUs(agent, manager, transitiveIUs, new SubProgressMonitor(monitor, 1));
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				profileInstallIUsClosure.put(profileId, transitiveIUs);

				// The extra IUs are printed in sorted order, even when they are not merged.
				Set<String> left = new TreeSet<String>(transitiveIUs);
				left.removeAll(orig);
				System.out.println("additional IUs for " + profileId + ":\n\t" + TextUtils.catenateStrings(left, "\n\t"));

				// pull all transitive IUs into profile for now
				if (P2InstallerUtils.installReleaseCompatibility.compareTo(InstallReleaseCompatibility.V2_UPDATE_1) < 0 && P2InstallerUtils.installTestMode != InstallTestMode.EXISTING) {
					// Before V2_UPDATE_1, and outside the EXISTING test mode, the closure is
					// cached but not merged, so the install set stays as queued.
					continue;
				}
				// After the merge, orig holds both the queued entries and their dependencies in
				// id/version form.
				orig.addAll(transitiveIUs);
				// remove IUs without version number but with same base ID
				Set<String> copy = new HashSet<String>(orig);
				// If orig holds "a" and "a/1.2.0", the versioned entry yields the base id "a" and
				// the bare "a" is removed, so only the pinned version is installed. The loop reads
				// from a copy so that removing from orig during the loop is safe.
				for (String iu : copy) {
					int idx = iu.indexOf('/');
					if (idx >= 0) {
						String nonVersionedIU = iu.substring(0, idx);
						orig.remove(nonVersionedIU);

					}
				}
			}
		}

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		monitor.done();
	}

	// adds the dependencies of each IU to transitiveIUs as iuid/version
	private void populateTransitiveIUs(IProvisioningAgent agent,
			IMetadataRepositoryManager manager,
			Set<String> transitiveIUs,
			IProgressMonitor monitor) {

		// Only the entries present at the start are queued. The dependencies found are added to
		// transitiveIUs but not to the queue, so how deep the result goes rests on what
		// findAllDependenciesOf returns for each unit.
		Queue<String> workToDo = new LinkedList<String>(transitiveIUs);

		String iu;
		while (null != (iu = workToDo.poll())) {

			// Dependency sets are cached per query string across profiles and calls, so a shared
			// IU is resolved only once.
			Set<String> deps = iuDependenciesCache.get(iu);
			if (null == deps) {
				deps = new HashSet<String>();

				Set<IInstallableUnit> units = getIUs(manager, iu, new SubProgressMonitor(monitor, 1));
				// On cancel this returns with the current IU uncached and its dependencies not
				// added; ensureClosure then sees the cancel and throws.
				if (monitor.isCanceled())
					return;
				// Keeps one version per dependency id across all units that match the query.
				Map<String, Version> iuToVersionMap = new HashMap<String, Version>();
				for (IInstallableUnit unit: units) {
					Set<IInstallableUnit> iuDeps = P2InstallerUtils.findAllDependenciesOf(manager, unit);
					for (IInstallableUnit iuDep : iuDeps) {
						String depIu = iuDep.getId();
						Version maxVersion = iuToVersionMap.get(depIu);
						Version iuDepVersion = iuDep.getVersion();
						if (maxVersion == null) {
							maxVersion = iuDepVersion;
						}
						else if (maxVersion.compareTo(iuDepVersion) < 0) {
							// A newer version replaces the kept one only if their first segments
							// are equal. Seeing 1.2.0 then 1.5.0 keeps 1.5.0, and 1.5.0 then 2.0.0
							// also keeps 1.5.0. Seeing 2.0.0 first and then 1.5.0 keeps 2.0.0, so
							// the result depends on the order in which units are seen.
							@SuppressWarnings("unchecked") Comparable<Object> maxMajor = (Comparable<Object>) maxVersion.getSegment(0);
							Object iuDepMajor = iuDepVersion.getSegment(0);
							if (maxMajor.compareTo(iuDepMajor) == 0)
								maxVersion = iuDepVersion;
						}
						iuToVersionMap.put(depIu, maxVersion);
					}
				}

				for (Entry<String, Version> ent : iuToVersionMap.entrySet()) {
					// Stored as id/version strings, the same form used for pinned install entries,
					// so later lookups go through getIUs and its cache.
					deps.add(ent.getKey()+'/'+ent.getValue());
				}

				iuDependenciesCache.put(iu, deps);
			}

			transitiveIUs.addAll(deps);
		}
	}

	/**
	 * Looks up the units matching a query string, caching the result per string; the same set
	 * object is returned on every later call for that string.
	 */
	public Set<IInstallableUnit> getIUs(IMetadataRepositoryManager manager, String iu, IProgressMonitor monitor) {
		Set<IInstallableUnit> units = iuToUnitsCache.get(iu);
		if (units == null) {
			IQuery<IInstallableUnit> query = P2InstallerUtils.createIUQueryForString(iu);
			IQueryResult<IInstallableUnit> result = manager.query(query, monitor);
			units = result.toSet();
			iuToUnitsCache.put(iu, units);
		}
		return units;
	}










	/**
	 * Runs one profile's queued work. Progress has 100 units: 5 go to computing the closure and 95
	 * are shared among the stages in proportion to their queued counts.
	 */
	public void updateInstallation(final String profileId, IProgressMonitor monitor) throws CoreException {

		final MultiStatus corruptFilesStatus = new MultiStatus(Activator.ID, STATUS_DETECTED_CORRUPT_FILES,
				"Corrupt files were detected during installation.  Please check the network connection and retry.", null);
		final MultiStatus outOfSpaceStatus = new MultiStatus(Activator.ID, STATUS_DETECTED_OUT_OF_DISK_SPACE,
				"The disk ran out of space during installation.  Please free up space and retry.", null);

		// Saves log messages about corrupt files and running out of disk space
		ILogListener logListener = new ILogListener () {
			@Override
			public void logging(IStatus status, String plugin) {
				// Corrupt files are looked for only in statuses logged by the p2 engine plugin,
				// while out-of-space is checked for every plugin. handleCorruptFile also deletes
				// each corrupt file it finds.
				if ("org.eclipse.equinox.p2.engine".equals(plugin)) {
					if (handleCorruptFile(status)) {
						// add the current status to the corruptFilesStatus list if a corrupt file was found
						corruptFilesStatus.add(status);
					}
				}
				if (isOutOfSpaceStatus(status)) {
					outOfSpaceStatus.add(status);
				}
			}};

		double totalWork = 0;
		try {
			// Registered before anything runs and removed in the outer finally block, so only
			// messages logged during this call are collected.
			Platform.addLogListener(logListener);

			IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
			monitor.beginTask("", 100);

			IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);

			// With 2 removals, 0 updates and 8 installs, totalWork is 10: removal gets
			// (int)(0.2*95)=19 units, update 0 and install 76. Truncation can leave some of the 95
			// units unreported until monitor.done is called.
			int bulkCount = 95;

			ensureClosure(agent, new SubProgressMonitor(monitor, 100 - bulkCount));
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			// Counts are read after ensureClosure, so the install count includes any merged
			// dependencies.
			double removeCount = 0;
			Set<String> removeIUs = profileRemoveIUs.get(profileId);
			if (removeIUs != null) removeCount = removeIUs.size();

			double addCount = 0;
			Set<String> addIUs = profileInstallIUs.get(profileId);
			if (addIUs != null) addCount = addIUs.size();

			double updateCount = 0;
			Set<IInstallableUnit> updateIUs = profileUpdateIUs.get(profileId);
			if (updateIUs != null) updateCount = updateIUs.size();

			totalWork = removeCount + addCount + updateCount;

			// The BOUNDARY stage brackets the whole run and fires even when nothing is queued. Its
			// post event always fires through the inner finally, with a null exception even if a
			// stage failed.
			firePreStage(Stage.BOUNDARY, profileId);
			try {
				if (totalWork != 0) {

					// remove
					double removePercentage = removeCount / totalWork;
					// Each stage returns at once when its set is empty.
					performStage(Stage.REMOVAL, profileId,
							new SubProgressMonitor(monitor,	(int) (removePercentage * bulkCount)),
							agent, manager);

					// update
					double updatePercentage = updateCount / totalWork;
					performStage(Stage.UPDATE, profileId,
							new SubProgressMonitor(monitor,	(int) (updatePercentage * bulkCount)),
							agent, manager);

					// add
					double addPercentage = addCount / totalWork;
					performStage(Stage.INSTALL, profileId,
							new SubProgressMonitor(monitor,	(int) (addPercentage * bulkCount)),
							agent, manager);

					// Out-of-space is reported ahead of corrupt files when both occurred. Both are
					// checked only after all three stages returned without throwing.
					if (!outOfSpaceStatus.isOK()) {
						throw new CoreException(outOfSpaceStatus);
					}

					if (!corruptFilesStatus.isOK()) {
						throw new CoreException(corruptFilesStatus);
					}
				}
			} finally {
				firePostStage(Stage.BOUNDARY, profileId, null);
			}
		}
		catch (OperationCanceledException e) {
			// Cancellation from any step becomes a CoreException with the cancel status;
			// CoreExceptions pass through unchanged, and anything else is wrapped.
			throw new CoreException(Status.CANCEL_STATUS);
		}
		catch (CoreException e) {
			throw e;
		}
		catch (Throwable e) {
			throw Activator.reporter.newCoreException("Unexpected error while updating installation", e);
		}
		finally {
			Platform.removeLogListener(logListener);
			// Whenever some work was counted, the registry refresh is scheduled and the info
			// message is logged, whether or not the stages completed.
			if (totalWork != 0) {
				BaseRegistry.refreshAllNextStartup();
				Activator.reporter.logInfo("Successfully updated the installation. Total work: "+totalWork);
			}
			monitor.done();
		}
	}

	//
	// Corrupt file and out of space detection
	//

	/**
	 *
	 * @param status
	 * @return true if a corrupt file was handled.
	 */
	protected boolean handleCorruptFile(IStatus status) {
		// Uses |= rather than returning early so that every child is visited and every corrupt
		// file in the tree is deleted.
		boolean handled = false;
		for (IStatus sub : status.getChildren()) {
			handled |= handleCorruptFile(sub);
		}
		handled |= handleCorruptFile(status.getException());
		return handled;
	}

	/**
	 *
	 * @return true if the exception was a corrupt file was handled.
	 */
	private boolean handleCorruptFile(Throwable exception) {
		// Only IOExceptions are examined. The "error unzipping" test ignores case, but the
		// position search below looks for the lowercase word exactly as written.
		if (exception instanceof IOException) {
			IOException e = (IOException) exception;
			String message = e.getMessage();
			if (message != null && message.toLowerCase().contains("error unzipping")) {
				// the file path follows "unzipping" and ends before ": "
				int startIdx = message.indexOf("unzipping")+"unzipping".length()+2;
				int endIdx = message.indexOf(": ", startIdx);
				String path = message.substring(startIdx, endIdx);
				// Delete corrupt file so that if this installation is re-attempted then the file will be successfully redownloaded.
				Activator.reporter.logWarning("Deleting corrupt file: '"+path+"' found during installation");
				// The result of delete is ignored; the status counts as handled either way.
				new File(path).delete();
				return true;
			}
		}
		return false;
	}

	protected boolean isOutOfSpaceStatus(IStatus status) {
		// Children are checked before the status's own exception, and the first match returns
		// true.
		for (IStatus sub : status.getChildren()) {
			if (isOutOfSpaceStatus(sub)) {
				return true;
			}
		}
		if (isOutOfDiskSpaceException(status.getException())) {
			return true;
		}
		return false;
	}








	/**
	 * Resolves the IUs for the stage, writes its director script, fires the pre event and runs the
	 * operation. Removal and install entries are strings resolved through getIUs, so one entry may
	 * expand to several units, while update units are used as stored.
	 */
	protected void performStage(Stage stage,
			String profileId,
			IProgressMonitor monitor,
			IProvisioningAgent agent,
			IMetadataRepositoryManager manager) throws CoreException {

		try {
			// Collect the installable units for this stage
			Collection<IInstallableUnit> iuObjects = new ArrayList<IInstallableUnit>();

			switch (stage) {
			case REMOVAL:
				Set<String> ius = profileRemoveIUs.get(profileId);
				if (ius != null) {
					for (String iu : ius) {
						Set<IInstallableUnit> units = getIUs(manager, iu, null);
						iuObjects.addAll(units);
					}
				}
				break;

			case INSTALL:
				// Reuses the ius variable declared in the REMOVAL case, which is in scope for the
				// whole switch.
				ius = profileInstallIUs.get(profileId);
				if (ius != null) {
					for (String iu : ius) {
						Set<IInstallableUnit> units = getIUs(manager, iu, null);
						iuObjects.addAll(units);
					}
				}
				break;

			case UPDATE:
				// The queued update set itself is passed on, not a copy.
				iuObjects = profileUpdateIUs.get(profileId);
				if (iuObjects == null) {
					iuObjects = Collections.emptySet();
				}
				break;
			default:
				assert(false);
				return;
			}

			// An empty stage writes no script and fires no events.
			if (iuObjects.isEmpty()) {
				return;
			}

			// write p2 command info into a file
			dumpProfileOperationToFile(agent, iuObjects, profileId, stage.getCommandName());

			// Install work
			firePreStage(stage, profileId);

			// In dry run the post event follows straight after the pre event, so listeners see
			// every stage even though nothing is provisioned.
			if (!dryRun && !iuObjects.isEmpty()) {
				ProfileChangeOperation operation = null;

				// The provider builds the p2 operation for this stage; a null result aborts with
				// IllegalStateException.
				operation = installerProvider.createOperation(stage, iuObjects);

				if (operation == null) {
					throw new IllegalStateException();
				}

				// check the operation
				P2InstallerUtils.ensureOperationIsOK(operation);

				// A null job means there is nothing to run, so the post event fires here;
				// otherwise it comes from the job's done listener.
				ProvisioningJob job = operation.getProvisioningJob(monitor);

				if (job == null) {
					firePostStage(stage, profileId, null);
					return;
				} else {
					waitForProvisioningJob(job, profileId, stage, monitor);
				}
			} else {
				firePostStage(stage, profileId, null);
			}

			// Checked after waiting because waitForProvisioningJob stops polling on cancel without
			// throwing.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Blocks the calling thread, polling every 200 ms, until the done listener marks completion or
	 * the monitor is canceled. The job is scheduled with a NullProgressMonitor, so its progress
	 * does not show on the caller's monitor.
	 */
	protected void waitForProvisioningJob(final ProvisioningJob job, final String profileId, final Stage stage, final IProgressMonitor monitor) throws CoreException {
		// once the job is complete, these will be set to either true or
		// non-null
		final Boolean[] jobCompleted = new Boolean[1]; // defaults to null
		// One-element arrays let the anonymous listener, running on the job's thread, hand its
		// results back to this thread.
		final CoreException[] listenerException = new CoreException[1]; // defaults to null

		// Add the done listener before the job is scheduled.
		addProvisioningJobDoneListener(job, profileId, stage, jobCompleted, listenerException);

		// The listener was attached before scheduling, so a job that finishes quickly cannot
		// complete before anyone is listening.
		installerProvider.scheduleProvisioningJob(job, new NullProgressMonitor());

		while (!isJobCompleted(jobCompleted) && !monitor.isCanceled()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt is logged and polling continues.
				Activator.reporter.logException(e);
				e.printStackTrace();
			}
		}

		// if listener threw CoreException, propagate it
		if (listenerException[0] != null) {
			// After a cancel the listener may not have run yet, so nothing is thrown here even if
			// the job fails later.
			throw listenerException[0];
		}
	}

	private static boolean isJobCompleted(Boolean[] jobCompleted) {
		// Reads under the array's lock, matching the write in the done listener, so the polling
		// thread sees the update.
		synchronized (jobCompleted) {
			return jobCompleted[0] != null;
		}
	}

	protected void addProvisioningJobDoneListener(
			final ProvisioningJob job,
			final String profileId,
			final Stage stage,
			final Boolean[] jobCompleted,
			final CoreException[] listenerException) {
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Reacts only to events for the job it was attached to.
				if (event.getJob().equals(job)) {
					try {
						// ERROR results skip the post event and are stored for the waiting thread.
						// Other non-OK results fire the post event carrying them, and an OK result
						// fires it with null.
						if (event.getResult().getSeverity() == IStatus.ERROR) {
							// pass the error back out to the waiting job
							listenerException[0] = new CoreException(event.getResult());
						} else {
							try {
								firePostStage(stage, profileId,
										event.getResult().isOK() ? null : new CoreException(
												event.getResult()));
							} catch (CoreException e) {
								// keep the CoreException so it can be
								// thrown on the waiting thread
								listenerException[0] = e;
							} catch (Throwable e) {
								// store as CoreException so acts consistently,
								// no matter how throw and caught
								listenerException[0] = Activator.reporter.newCoreException(
										"Unexpected error while installing",
										e);
							}
						}
					} finally {
						// Completion is set in finally, so the waiting thread is released even if
						// firing the post event throws.
						synchronized (jobCompleted) {
							jobCompleted[0] = true;
						}
					}
				}
			}
		});
	}




	/**
	 * Writes a shell script that repeats this stage with the p2 director application, listing
	 * every known repository and the stage's units. IO failures are printed and not rethrown, so a
	 * failed log write does not stop the install.
	 */
	private void dumpProfileOperationToFile(
			IProvisioningAgent agent,
			Collection<IInstallableUnit> ius,
			String profileId,
			String command) throws CoreException {
		if (ius.isEmpty()) return;

		StringBuilder sb = new StringBuilder();
		// The script reproduces this stage as a p2 director command line. Under a PDE launch it
		// uses a destination in the temporary folder.
		sb.append("IDE=").append(DevUtils.getInstallPath().toOSString()).append("\n\n");
		String dest = DevModeUtils.isPlatformPDELaunch() ?
				HostUtils.getTemporaryPath().append("sls_install_test").toOSString() :
				DevUtils.getInstallPath().toOSString();
		sb.append("DEST=").append(dest).append("\n\n");
		// The script changes to the IDE folder so that the launcher jar pattern resolves. The
		// destination, bundle pool and shared area are each placed under a folder named after the
		// profile.
		sb.append("( cd \"$IDE\" && \n");
		sb.append("java -jar plugins/org.eclipse.equinox.launcher*.jar -application org.eclipse.equinox.p2.director ")
		.append("-nosplash --launcher.suppressErrors ")
		.append("-profile ")
		.append(profileId)
		.append(' ')
		.append("\\\n\t")
		.append("-profileproperties ")
		.append("org.eclipse.update.install.features=true")
		.append("\\\n\t")
		.append("-destination \"$DEST\"/")
		.append(profileId)
		.append(" -bundlepool \"$DEST\"/")
		.append(profileId)
		.append("/common -shared \"$DEST\"/")
		.append(profileId)
		.append("/common/p2 ");

		// A set of URIs lists only once a repository that both managers know.
		Set<URI> sites = new HashSet<URI>();
		IMetadataRepositoryManager metadataRepositoryManager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IArtifactRepositoryManager artifactRepositoryManager = (IArtifactRepositoryManager) agent
				.getService(IArtifactRepositoryManager.SERVICE_NAME);
		sites.addAll(Arrays.asList(metadataRepositoryManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)));
		sites.addAll(Arrays.asList(artifactRepositoryManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)));
		for (URI uri : sites) {
			sb.append("\\\n\t");
			sb.append("-repository ");
			sb.append('"').append(uri).append('"');
			sb.append(" ");
		}

		// The option name is the stage's command name followed by "IUs". Each unit is written as
		// id/version followed by a comma, the last one included.
		sb.append("-"+command+"IUs \\\n");
		for (IInstallableUnit unit : ius) {
			sb.append(unit.getId()+"/"+unit.getVersion()).append(",");
		}

		sb.append("\n)\n");

		// Files are named command-profile-yyyyMMdd_HHmmss.sh, so two dumps of the same stage and
		// profile within one second go to the same file.
		DateFormat dateTimeInstance = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = dateTimeInstance.format(Calendar.getInstance().getTime());
		File outFile = getInstallerLogPath().append(command+"-"+profileId+"-"+date+".sh").toFile();

		try {
			System.out.println("writing p2 operation info to "+outFile);
			FileUtils.writeFileContents(outFile,
					sb.toString().toCharArray(),
					null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls listeners in registration order, putting each one that succeeds at the front of a
	 * list. If a later listener fails, the earlier ones get a post event with the error in reverse
	 * order, then the failure is rethrown wrapped. The listener that failed gets no post event.
	 */
	private void firePreStage(Stage stage, String profileId) throws CoreException {
		List<ICoreInstallerListener> installListeners = new ArrayList<ICoreInstallerListener>();
		for (ICoreInstallerListener listener : listeners) {
			try {
				listener.preStage(new PreInstallEvent(stage, this, profileId));
				installListeners.add(0, listener);
			} catch (Throwable e) {
				CoreException ce;
				if (e instanceof CoreException) {
					ce = (CoreException) e;
				}
				else {
					ce = Activator.reporter.newCoreException("unexpected error", e);
				}
				for (ICoreInstallerListener rev : installListeners) {
					try {
						rev.postStage(new PostInstallEvent(stage, this, profileId, ce));
					} catch (Throwable t) {
						// Cleanup failures are only logged, so every earlier listener still gets
						// its post event.
						Activator.reporter.logError("Failed to clean up after pre-install work", t);
					}
				}
				throw Activator.reporter.newCoreException("Failed to perform pre-install work", e);
			}
		}
	}

	/**
	 * Stops at the first listener that throws a CoreException and wraps it; listeners after it are
	 * not called. Other throwables propagate unwrapped.
	 */
	private void firePostStage(Stage stage, String profileId, CoreException exception) throws CoreException {
		try {
			for (ICoreInstallerListener listener : listeners) {
				listener.postStage(new PostInstallEvent(stage, this, profileId, exception));
			}
		} catch (CoreException e) {
			throw Activator.reporter.newCoreException("Failed to perform post-install work", e);
		}
	}

	/**
	 * Clears the queues and listeners only. The query, dependency and closure caches are kept, so
	 * lookups after a reset reuse earlier results.
	 */
	public void reset() {
		profileInstallIUs.clear();
		profileUpdateIUs.clear();
		profileRemoveIUs.clear();
		listeners.clear();
	}





	/**
	 * Walks the cause chain. Any exception whose class name contains "java.net", such as
	 * java.net.SocketTimeoutException, counts as retryable, and so does a CoreException whose
	 * status tree holds the corrupt-files code or such an exception.
	 */
	public static boolean isRetryableNetworkingException(Throwable cause) {
		if (cause == null) {
			return false;
		}

		if (cause.getClass().getName().contains("java.net")) {
			return true;
		}

		if (cause instanceof CoreException) {
			CoreException ce = ((CoreException) cause);
			IStatus status = ce.getStatus();
			if (isRetryableNetworkingStatus(status)) {
				return true;
			}
		}

		return isRetryableNetworkingException(cause.getCause());
	}

	/**
	 *
	 * @param status
	 * @return true if the status reports corrupt files or a retryable networking exception.
	 */
	private static boolean isRetryableNetworkingStatus(IStatus status) {
		// The corrupt-files code counts as retryable; updateInstallation raises it only after the
		// damaged files were deleted.
		if (status.getCode() == CoreInstaller.STATUS_DETECTED_CORRUPT_FILES) {
			return true;
		}
		for (IStatus sub : status.getChildren()) {
			if (isRetryableNetworkingStatus(sub))
				return true;
		}
		if (isRetryableNetworkingException(status.getException())) {
			return true;
		}
		return false;
	}

	/**
	 * Walks the cause chain looking for an IOException whose message mentions lack of space, an
	 * IOException with a native writeBytes frame at the top of its stack, or a CoreException whose
	 * status tree has the out-of-space code or such an exception.
	 */
	public static boolean isOutOfDiskSpaceException(Throwable cause) {
		if (cause == null) {
			return false;
		}

		if (cause instanceof IOException) {
			String message = cause.getMessage();
			// The message match is case-sensitive.
			if (message != null && message.contains("enough space")) {
				return true;
			}

			// A failing native writeBytes call at the top of the stack
			// is also treated as running out of space.
			StackTraceElement[] els = cause.getStackTrace();
			if (els.length > 0) {
				if (els[0].isNativeMethod() && els[0].getMethodName().equals("writeBytes")) {
					return true;
				}
			}
		}

		if (cause instanceof CoreException) {
			CoreException ce = ((CoreException) cause);
			IStatus status = ce.getStatus();
			if (isOutOfDiskSpaceStatus(status)) {
				return true;
			}
		}

		// keep searching the chain for out of space
		return isOutOfDiskSpaceException(cause.getCause());
	}

	private static boolean isOutOfDiskSpaceStatus(IStatus status) {
		// This code matches the outOfSpaceStatus that updateInstallation throws, so that exception
		// is recognised here when it is passed on.
		if (status.getCode() == CoreInstaller.STATUS_DETECTED_OUT_OF_DISK_SPACE) {
			return true;
		}
		for (IStatus sub : status.getChildren()) {
			if (isOutOfDiskSpaceStatus(sub))
				return true;
		}
		if (isOutOfDiskSpaceException(status.getException())) {
			return true;
		}
		return false;
	}

}
