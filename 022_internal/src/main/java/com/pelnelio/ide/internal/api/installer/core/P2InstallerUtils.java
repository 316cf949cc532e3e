package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.StatusUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.internal.p2.engine.SimpleProfileRegistry;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.expression.SimplePattern;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

public class P2InstallerUtils {

	public enum InstallReleaseCompatibility {
		V2,
		V2_UPDATE_1,
		V2_SHINER;
	}
	
	public static final String PRODUCT_ID_LAUNCHER = "com.pelnelio.ide.product";
	
	private static final boolean DEBUG = false;
	
	public enum InstallTestMode {
		NEW,
		EXISTING,
		NEEDS_UPDATE
	}
	private static final String INITIAL_SETUP_HELPERS_EXTENSION = Activator.ID + ".initialSetupHelpers"; //$NON-NLS-1$
	private static final Object PRODUCT_SCOPE_ELEMENT = "productScope"; //$NON-NLS-1$
	private static final String PRODUCT_ID_ATTR = "productId"; //$NON-NLS-1$
	private static final String P2_CATEGORIES_ATTR = "p2Categories"; //$NON-NLS-1$

	/**
	 * Every instance of this rule conflicts with and contains every other instance. Jobs holding
	 * one therefore run strictly one at a time, and a job already holding one may nest another.
	 */
	static class InstallerSchedulingRule implements ISchedulingRule {
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this || rule instanceof InstallerSchedulingRule) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule instanceof InstallerSchedulingRule) {
				return true;
			} else {
				return false;
			}
		}
	}

	/** Default profile ID used for the IDE's installs. */
	public static final String PROFILE_ID_DEFAULT = "studio";
	public static final String COMMAND_ID_INSTALL_NEW_SOFTWARE = "org.eclipse.equinox.p2.ui.sdk.install";
	public static final String COMMAND_ID_CHECK_FOR_UPDATES = "org.eclipse.equinox.p2.ui.sdk.update";
	private static final String OPTION_STUDIO_RELEASE = "-studioRelease"; //$NON-NLS-1$
	private static final String OPTION_INSTALL_MODE = "-installMode"; //$NON-NLS-1$
	private static final String OPTION_DISABLE_P2_INSTALLS = "-disablep2installs"; //$NON-NLS-1$
	

	// cached result of the -disablep2installs command line check
	private static Boolean globalDryRun;

	public static final String FIRST_TIME_INSTALL_COMPLETED = "firstTimeInstallCompleted";

	/**
	 * This must stay declared before installTestMode. Static initializers run in textual order,
	 * and initInstallTestMode sets this flag, so an initializer placed after it would reset the
	 * flag to false.
	 */
	public static boolean installTestModeCustom = false;
	public static InstallTestMode installTestMode = initInstallTestMode();
	public static InstallReleaseCompatibility installReleaseCompatibility = initInstallReleaseCompatibility();
	
	private static IEclipsePreferences getConfigPrefs() {
		return ConfigurationScope.INSTANCE.getNode(Activator.ID);
	}
	
	public static void setFirstTimeInstallComplete(boolean complete) {
		IEclipsePreferences configPrefs = getConfigPrefs();
		try {
			configPrefs.putBoolean(FIRST_TIME_INSTALL_COMPLETED, complete);
			configPrefs.flush();
		} catch (BackingStoreException e) {
			Activator.reporter.logError("failed to save prefs", e); //$NON-NLS-1$
		}
	}
	
	public static boolean isFirstTimeInstallComplete() {
		// Only an explicit "-installMode EXISTING" forces true. The default EXISTING, with no
		// option given, still reads the preference.
		if (installTestMode == InstallTestMode.EXISTING && installTestModeCustom) {
			return true;			
		} else {
			IEclipsePreferences configPrefs = getConfigPrefs();
			return configPrefs.getBoolean(FIRST_TIME_INSTALL_COMPLETED, false);
		}
	}

	/**
	 * @return true if it looks like a previous Studio installation has previously been installed 
	 */
	public static boolean isLegacyFirstTimeInstallComplete() {
		// Three older preference nodes are checked in turn, and the first one holding true wins.
		boolean oldPref = ConfigurationScope.INSTANCE
				.getNode("com.pelnelio.studio.launcher.ui")
				.getBoolean("firstTimeInstallWizardHasBeenRun", false);
		if (! oldPref) {
			oldPref = ConfigurationScope.INSTANCE
					.getNode("com.pelnelio.studio.installer.core")
					.getBoolean("firstTimeInstallWizardHasBeenRun", false);
		}
		if (! oldPref) {
			oldPref = ConfigurationScope.INSTANCE
					.getNode("com.pelnelio.ide.core")
					.getBoolean("firstTimeInstallCompleted", false);
		}
		return oldPref;
	}

	/**
	 * This runs once, during class initialization. The value after -installMode is upper-cased
	 * before valueOf, so "needs_update" selects NEEDS_UPDATE. A value that names no constant makes
	 * valueOf throw while the class is being initialized.
	 */
	private static InstallTestMode initInstallTestMode() {
		P2InstallerUtils.installTestModeCustom = false;
		String[] args = org.eclipse.core.runtime.Platform.getCommandLineArgs();
		for (int i = 0; i < args.length; ++i) {
			if (OPTION_INSTALL_MODE.equalsIgnoreCase(args[i]) && i + 1 < args.length) {
				P2InstallerUtils.installTestModeCustom = true;
				return InstallTestMode.valueOf(args[i + 1].toUpperCase());
			}
		}
		// default
		return InstallTestMode.EXISTING;
	}
	
	/**
	 * The value after -studioRelease is upper-cased before valueOf, so "v2_update_1" selects
	 * V2_UPDATE_1. Without the option the result is V2_SHINER.
	 */
	private static InstallReleaseCompatibility initInstallReleaseCompatibility() {
		String[] args = org.eclipse.core.runtime.Platform.getCommandLineArgs();
		for (int i = 0; i < args.length; ++i) {
			if (OPTION_STUDIO_RELEASE.equalsIgnoreCase(args[i]) && i + 1 < args.length) {
				return InstallReleaseCompatibility.valueOf(args[i + 1].toUpperCase());
			}
		}
		// default
		return InstallReleaseCompatibility.V2_SHINER;
	}
	
	/**
	 * The result is computed on the first call and cached, so later calls never re-read the
	 * command line. Unlike -installMode and -studioRelease, this flag must match exactly,
	 * including case.
	 */
	public static boolean isP2InstallationDisabled() {
		if (globalDryRun == null) {
			globalDryRun = false;
			for (String arg : org.eclipse.core.runtime.Platform.getCommandLineArgs()) {
				if (arg.equals(OPTION_DISABLE_P2_INSTALLS)) {
					globalDryRun = true;
					break;
				}
			}
		}

		
		return globalDryRun;
	}
	
	
	
	/**
	 * <p>Get the current provisioning agent.</p>
	 * 
	 * @return the provisioning agent
	 * @throws CoreException if no provisioning agent can be found
	 */
	public static IProvisioningAgent getProvisioningAgent() throws CoreException {
		Collection<ServiceReference<IProvisioningAgent>> ref = null;
		try {
			// The filter is "(agent.current=true)". If several agents match, the first reference
			// returned is used.
			ref = Activator.getContext().getServiceReferences(IProvisioningAgent.class, 
                    "(agent.current=" + Boolean.TRUE.toString() + ')'); //$NON-NLS-1$
		} catch (InvalidSyntaxException e) {
			// shouldn't happen
			
		}
		if (null == ref || ref.size() == 0) {
			throw Activator.reporter.newCoreException("This installation has not been configured properly. " +
					"No provisioning agent can be found.");
		}
		IProvisioningAgent agent = Activator.getContext().getService(ref.iterator().next());
		Activator.getContext().ungetService(ref.iterator().next());
		if (null == agent) {
			throw Activator.reporter.newCoreException("This installation has not been configured properly. " +
					"No provisioning agent can be found.");
		}
		return agent;
	}
	
	/**
	 * Returns the set of all transitive IU's that depend on the given set of IU's. 
	 * The returned set will not contain the ius themselves.
	 * @param queryContext
	 * @param ius
	 * @return set of IU transitively dependent on the given set of IUs
	 */
	public static Set<IInstallableUnit> findAllDependentsOf( IQueryable<IInstallableUnit> queryContext, Set<IInstallableUnit> ius) {
		Set<IInstallableUnit> dependents = new HashSet<IInstallableUnit>();
		// The query selects group IUs that have at least one requirement satisfied by $0, the IU
		// being visited.
		String queryStr = "select(parent | parent.properties['org.eclipse.equinox.p2.type.group'] == true"
	    + " && parent.requirements.exists(rc | $0 ~= rc))";
		Set<IInstallableUnit> handled = new HashSet<IInstallableUnit>();
		// This is a breadth-first walk. The handled set stops cycles and repeats, since the same
		// IU may be queued more than once. An input IU lands in the result only when it is found
		// as a dependent of another visited IU.
		Queue<IInstallableUnit> queue = new LinkedList<IInstallableUnit>(ius);
		while(!queue.isEmpty()){
			IInstallableUnit iu = queue.poll();
			if ( handled.contains(iu)){
				continue;
			}
			handled.add(iu);
			IQuery<IInstallableUnit> dependentsQuery = QueryUtil.createQuery(queryStr, iu);
			IQueryResult<IInstallableUnit> dependentIus = queryContext.query(dependentsQuery, new NullProgressMonitor());
			dependents.addAll(dependentIus.toSet());
			queue.addAll(dependentIus.toSet());
		}
		return dependents;
	}

	/**
     * Returns the set of group IU's that satisfy the requirements of the given IU.
	 * @param queryContext
	 * @param iu
	 * @return
	 */
	public static Set<IInstallableUnit> findAllDependenciesOf( IQueryable<IInstallableUnit> queryContext, 
			IInstallableUnit iu) {
		Set<IInstallableUnit> dependencies = new HashSet<IInstallableUnit>();
		// This looks one level deep only. Each requirement yields its own list of matching group
		// IUs, and flatten merges those lists into one result.
		String queryStr = "$0.requirements.collect(rc | select(iu | iu.properties['org.eclipse.equinox.p2.type.group'] == true"
	    + " && iu ~= rc)).flatten()";
		IQuery<IInstallableUnit> dependenciesQuery = QueryUtil.createQuery(queryStr, iu);
		IQueryResult<IInstallableUnit> dependencyIus = queryContext.query(dependenciesQuery, new NullProgressMonitor());
		dependencies.addAll(dependencyIus.toSet());
		return dependencies;
	}
	
	
	/** Scan for all ".feature.group" units in the given repository-provided query context
	 *  that provide any of the given capabilities.
	 * 
	 * @param capabilities list of capabilities (namespaces) to scan for.  Each is a prefix
	 *        such as com.pelnelio.ide.part.if.
	 * @param queryContext where to search.
	 * @return
	 */
	public static ScannedInstallableUnits findFeaturesForCapabilities(
			String[] capabilities,
			IQueryable<IInstallableUnit> queryContext, 
			ITypedFilter<IInstallableUnit> unitFilter,
			IProgressMonitor monitor) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		monitor.beginTask("Detecting optional software", 2);
		
		Map<IInstallableUnit, Collection<IProvidedCapability>> featureMap = new HashMap<IInstallableUnit, Collection<IProvidedCapability>>();
		Map<IInstallableUnit, String> featureToCompatibility = new HashMap<IInstallableUnit, String>();
		
		// Only "info."-prefixed units are scanned. Each one is mapped to its real feature by
		// stripping the prefix: "info.com.a" looks for "com.a" or "com.a.feature.group", latest
		// version only.
		IQuery<IInstallableUnit> infoQuery = QueryUtil.createMatchQuery("id ~= $0", SimplePattern.compile("info.*"));
		IQueryResult<IInstallableUnit> allStudioUnits = queryContext.query(infoQuery, new SubProgressMonitor(monitor, 1));
		// Cancellation is checked only once the info query has finished. A cancelled scan returns
		// an empty result.
		if (monitor.isCanceled()) {
			return new ScannedInstallableUnits();
		}
		Set<IInstallableUnit> units = allStudioUnits.toSet();
		
		// "info." units are matched against actual features:
		for (IInstallableUnit unit : units) {
			
			if (! doesUnitProvideAnyCapability(unit, capabilities) ) {
				continue;
			}
			if (unitFilter != null && ! unitFilter.accept(unit)) {
				continue;
			}
			String realFeatureId = unit.getId().substring("info.".length());
			IQuery<IInstallableUnit> realFeatureQuery = QueryUtil.createMatchQuery("id == $0 || id == $1", 
					realFeatureId,
					(realFeatureId + ".feature.group"
					));
			IQuery<IInstallableUnit> fullQuery = QueryUtil.createCompoundQuery(realFeatureQuery, QueryUtil.createLatestIUQuery(), true);
			IQueryResult<IInstallableUnit> realFeatures = queryContext.query(fullQuery, new SubProgressMonitor(monitor,1));
			Set<IInstallableUnit> realFeaturesSet = realFeatures != null ? realFeatures.toSet() : Collections.<IInstallableUnit>emptySet();
			if (realFeaturesSet.size() < 1) {
				// no real feature behind this info unit
				continue;
			}
			if (realFeaturesSet.size() > 1) {
			}
			IInstallableUnit realFeature = realFeatures.iterator().next();
			// The map is keyed by the real feature, but the capabilities come from the info unit.
			// If two info units resolve to the same feature, the later one replaces the earlier.
			featureMap.put(realFeature, unit.getProvidedCapabilities());
			for (IProvidedCapability cap : unit.getProvidedCapabilities()) {
				// Only the first compatibility capability of the info unit is recorded.
				if ( ! cap.getNamespace().equals("com.pelnelio.ide.p2.part.compatibility") ) {
					continue;
				}
				featureToCompatibility.put(realFeature, cap.getName());
				break;
			}
		}
		
		// Units are admitted by prefix match, but filterMap keeps only exact namespace matches. A
		// unit admitted through "com.a" with capability "com.a.b" therefore ends up with that
		// capability dropped, possibly leaving an empty list.
		Map<IInstallableUnit, Collection<IProvidedCapability>> filteredMap = filterMap(featureMap, capabilities);
		monitor.done();
		
		return new ScannedInstallableUnits(filteredMap, featureToCompatibility);
	}
	
	/** Take the given map, and remove all provided capabilities that are *not* in the set
	 *  of desired capabilities
	 *  @param map map, with original info
	 *  @param desiredNamespaces namespaces of capabilities desired.
	 *  @return new map with certain capabilities having been filtered out.
	 */
	private static Map<IInstallableUnit, Collection<IProvidedCapability>> filterMap(
			Map<IInstallableUnit, Collection<IProvidedCapability>> map, 
			String[] desiredNamespaces) {
		Map<IInstallableUnit, Collection<IProvidedCapability>> newMap = new HashMap<IInstallableUnit, Collection<IProvidedCapability>>();
		for (Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> entry : map.entrySet()) {
			// copy it!
			List<IProvidedCapability> caps = new ArrayList<IProvidedCapability>(entry.getValue());
			// keep only the capabilities whose namespace is one of the desired ones:
			for (Iterator<IProvidedCapability> iterator = caps.iterator(); iterator.hasNext(); ) {
				IProvidedCapability cap = iterator.next();
				final String namespace = cap.getNamespace();
				if ( ! ArrayUtils.contains(desiredNamespaces, namespace) ) {
					iterator.remove();
				}
			}
			newMap.put(entry.getKey(), caps);
		}
		return newMap;
	}

	/** Does the given unit provide any one out of list of capabilities, as given
	 *  by a PREFIX of the namespace.  Note that for example a unit with namespace
	 *  "com.pelnelio.ide.feature.joe" DOES provide capability "com.pelnelio.ide.feature"
	 *  because of the prefix behavior.
	 * 
	 * @param unit
	 * @param capabilities list of prefixes
	 */
	public static boolean doesUnitProvideAnyCapability(IInstallableUnit unit,
			String[] capabilities) {
		Collection<IProvidedCapability> caps = unit.getProvidedCapabilities();	
		for (IProvidedCapability cap : caps) {
			String namespace = cap.getNamespace();
			for (String capability : capabilities) {
				// The "." guard makes "com.a" match "com.a.b" but not "com.ab".
				if ( namespace.equals(capability) || namespace.startsWith(capability + ".")) { //$NON-NLS-1$
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isCompatibleWithAnyParts(IInstallableUnit unit, String[] partOrGroupIds) {
		for (IProvidedCapability cap : unit.getProvidedCapabilities()) {
			if ( ! (
					"com.pelnelio.ide.p2.part.compatibility".equals(cap.getNamespace())
					|| "com.pelnelio.ide.p2.part.metadata".equals(cap.getNamespace()))) {
				continue;
			}
			// A capability name is a whitespace-separated list of part or group names.
			String[] partOrGroupNames = cap.getName().split("\\s+"); //$NON-NLS-1$
			for (String partOrGroupId : partOrGroupIds) {
				for (String partOrGroupName : partOrGroupNames) {
					// "ALL" on either side matches anything.
					if ( partOrGroupId.equals("ALL") || partOrGroupName.equals("ALL") ) {
						return true;
					}
					// The prefix test runs in one direction only. Name "a.b" matches id "a.b.c",
					// but name "a.b.c" does not match id "a.b".
					if ( partOrGroupId.equals(partOrGroupName)
							|| partOrGroupId.startsWith(partOrGroupName + '.') ) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Retrieves the display name of an installable unit identifier given its ID and optional version.
	 * 
	 * @param iu the installable unit identifier
	 * @return the name of the installable unit to display to the user
	 */
	public static String getLabel(IProvisioningAgent agent, String iu, IProgressMonitor monitor) {
		try {
			IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			if (manager == null)
				return iu;
			
			IQuery<IInstallableUnit> query = createIUQueryForString(iu);
			IQueryResult<IInstallableUnit> result = manager.query(query, monitor);
			if (result.isEmpty()) {
				return iu;
			}
			
			// This returns the IU's name property, which is null if the IU has none. The bare id
			// is returned only when no manager is available, nothing matches, or an exception
			// occurs.
			return result.iterator().next().getProperty(
					IInstallableUnit.PROP_NAME, null);
		} catch (Exception e) {
			Activator.reporter.logException(e);
		}
		return iu;
	}

	public static IQuery<IInstallableUnit> createIUQueryForString(String iu) {
		IQuery<IInstallableUnit> query;
		// Input of the form "id/version" is split at the last slash: "com.a/1.2.3" selects id
		// com.a at version 1.2.3. With no slash, or a slash at index 0, the whole string is the id
		// and the latest version is chosen.
		int slashIdx = iu.lastIndexOf('/');
		if (slashIdx > 0) {
			query = QueryUtil.createIUQuery(
					iu.substring(0, slashIdx), Version.create(
							iu.substring(slashIdx + 1)));
		} else {
			query = QueryUtil.createLatestQuery(QueryUtil.createIUQuery(iu));
		}
		return query;
	}
	
	/**
	 * 
	 * @param productId the product ID from launcher's plugin.xml, 
	 *        such as {@link #PRODUCT_ID_LAUNCHER};
	 *        or could be one of the brand-specific ones such as 
	 *        "com.pelnelio.ui.builder.product"; or can be null if you have no idea and just
	 *        want something useful 
	 * @return an array of the P2Categories attribute specified for
	 *         the given product.
	 */
	public static String[] getProductP2Categories(String productId) {
		List<String> cats = new ArrayList<String>();
		
		boolean found = false;
		if (productId == null) {
			// A null productId falls back to the running product. If there is no product, it uses
			// the launcher id under JUnit, and otherwise stays null.
			productId =	Platform.getProduct() != null ? Platform.getProduct().getId() 
					: DevModeUtils.isJUnitRunning() ? PRODUCT_ID_LAUNCHER 
						: null;
		}
		if (productId != null) {
			IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(INITIAL_SETUP_HELPERS_EXTENSION);
			for (IConfigurationElement ce : configElements) {
				if (ce.getName().equals(PRODUCT_SCOPE_ELEMENT)) {
					String ceProductId = ce.getAttribute(PRODUCT_ID_ATTR);
					// Every matching productScope element contributes, so categories accumulate
					// across several elements.
					if ( ObjectUtils.equals(ceProductId, productId) ) {
						found = true;
						String namespaces = ce.getAttribute(P2_CATEGORIES_ATTR);
						if ( !TextUtils.isEmpty(namespaces)) {
							cats.addAll(Arrays.asList(namespaces.trim().split("\\s+")));
						}
					}
				}
			}
		}
		if (! found) {
			Activator.reporter.logWarning(
					"Product " + productId + " has no " + INITIAL_SETUP_HELPERS_EXTENSION + " >> " + 
							PRODUCT_SCOPE_ELEMENT + " elements; assuming all",
					ExceptionUtils.newMinimalStackException());
			// As a fallback, every public static field of SLSP2MetadataConstants whose name starts
			// with "CATEGORY_" is read by reflection. Passing null to get works because these
			// fields are static.
			for (Field field : SLSP2MetadataConstants.class.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) 
						&& Modifier.isPublic(field.getModifiers())
						&& field.getName().startsWith("CATEGORY_")) {					
					try {
						String ns = (String) field.get(null);
						cats.add(ns);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return cats.toArray(new String[cats.size()]);
	}

	/** Is the given p2 IU installed?
	 * @param id p2 IU id like "com.pelnelio.ide.feature.kernel.feature.group"
	 * @param profile
	 * @param monitor
	 * @return yes, or not.
	 */
	public static boolean isInstalled(String id, IProfile profile, IProgressMonitor monitor) {
		// units available to profile
		IQuery<IInstallableUnit> query = QueryUtil.createIUQuery(id);
		IQueryResult<IInstallableUnit> result = profile.available(query, monitor);
		return ! result.isEmpty();
	}

	/**
	 * @return the id of the active profile for this Studio instance; or "_SELF_" 
	 * 		if a real one can't be identified
	 */
	public static String getEffectiveProfile() {
		IProfileRegistry profileRegistry;
		try {
			profileRegistry = (IProfileRegistry) getProvisioningAgent()
					.getService(IProfileRegistry.SERVICE_NAME);
		} catch (CoreException e) {
			profileRegistry = null;
		}
		if (null == profileRegistry) {
			return IProfileRegistry.SELF;
		}
		IProfile profile = profileRegistry.getProfile(IProfileRegistry.SELF);
		// SELF and "SelfHostingProfile" are both treated as having no real profile. In that case,
		// having no product or running the launcher product maps to "studio".
		if (profile == null || IProfileRegistry.SELF.equals(profile.getProfileId()) 
				|| "SelfHostingProfile".equals(profile.getProfileId())) {
			// then, as a double-check, maybe it's actually the launcher:
			IProduct product = org.eclipse.core.runtime.Platform.getProduct();
			if (null == product) {
				return PROFILE_ID_DEFAULT;
			} else if (PRODUCT_ID_LAUNCHER.equals(product.getId())) {
				return PROFILE_ID_DEFAULT;
			} else {
				return IProfileRegistry.SELF;
			}
		} else {
			return profile.getProfileId();
		}
	}
	
	/** Map the 'business' profile ID (what humans think of as the IDE in particular)
	 *  to what the agent needs to actually use.
	 */
	public static String getRealProfileId(String profileId) {
		// The id is returned unchanged. findProfileFromId and findOrCreateProfileFromId both route
		// through here.
		return profileId;

	}
	
	/**
	 * Locate the real profile for the given logical profile ID.
	 * @param agent which agent to search
	 * @param profileId such as {@link #PROFILE_ID_DEFAULT}
	 * @return the profile or null
	 */
	public static IProfile findProfileFromId(IProvisioningAgent agent, String profileId) {
		String realProfileId = getRealProfileId(profileId);
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		if (profileRegistry == null) {
			return null;
		}
		return profileRegistry.getProfile(realProfileId);
	}
	
	/**
	 * Locate the real profile for the given logical profile ID, or if it doesn't exist, then
	 * actually create it in configuration file structure via Profile Registry API.
	 * @param agent which agent to search
	 * @param profileId such as {@link #PROFILE_ID_DEFAULT}
	 * @return the profile or null
	 * @throws CoreException 
	 */
	public static IProfile findOrCreateProfileFromId(IProvisioningAgent agent, String profileId) throws CoreException {
		String realProfileId = getRealProfileId(profileId);
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		if (profileRegistry == null) {
			return null;
		}
		IProfile profile = profileRegistry.getProfile(realProfileId);
		if (profile == null) {
			// for creation mode, copy env/platform + cache settings from the SELF profile
			IProfile selfProfile = profileRegistry.getProfile(IProfileRegistry.SELF);
			
			Map<String, String> properties = new HashMap<String, String>();

			String configFolder = null;
			if (selfProfile != null) {
				// These values are copied from SELF, so any property SELF lacks is stored as null.
				properties.put(IProfile.PROP_INSTALL_FOLDER, selfProfile.getProperty(IProfile.PROP_INSTALL_FOLDER));
				properties.put(IProfile.PROP_CACHE, selfProfile.getProperty(IProfile.PROP_CACHE));
				properties.put(IProfile.PROP_ENVIRONMENTS, selfProfile.getProperty(IProfile.PROP_ENVIRONMENTS));
				properties.put(IProfile.PROP_INSTALL_FEATURES, "true"); //$NON-NLS-1$
				
				configFolder = selfProfile.getProperty(IProfile.PROP_CONFIGURATION_FOLDER);
			}
			if (configFolder == null) {
				configFolder = URIUtils.createAbsoluteURI(org.eclipse.core.runtime.Platform.getConfigurationLocation().getURL().toExternalForm()).getPath();
			}
			
			IPath configDir = new Path(configFolder);			
			// The profile's configuration folder is a sibling of SELF's. For example,
			// ".../app/configuration" becomes ".../app/studio" for profile "studio".
			configDir = configDir.removeLastSegments(1).append(realProfileId);
			
			// stores it with the given name to prevent clobbering others:
			properties.put(IProfile.PROP_CONFIGURATION_FOLDER, configDir.toPortableString());
			properties.put("eclipse.touchpoint.launcherName", realProfileId); // the launcher-name profile property of the eclipse touchpoint
			profile = profileRegistry.addProfile(realProfileId, properties);
		}
		return profile;
	}
	
	/**
	 * <p>Resolve the P2 operation and ensure the operation is OK.</p>
	 * 
	 * @param operation
	 * @throws CoreException if there was an error resolving the operation
	 */
	public static void ensureOperationIsOK(ProfileChangeOperation operation) throws CoreException {
		// A null monitor is passed, so resolution blocks without progress reporting or
		// cancellation.
		IStatus status = operation.resolveModal(null);
		if (!status.isOK()) {
			System.out.println("ensureOperationIsOK:\n" + StatusUtils.statusToString(status));

			// Only an ERROR-severity top status triggers the scan. WARNING, INFO and CANCEL
			// statuses are printed and then pass.
			if (status.getSeverity() == IStatus.ERROR) {
				// some error codes are tolerated, so check the whole status tree
				boolean realErrors = scanForP2Errors(status);
				if (realErrors) {
					throw new CoreException(status);
				}
			}
		}
	}
	
	/** Walk the status hierarchy looking for errors whose codes are not in the tolerated set
	 *  (0, 10050, 10011).
	 *  
	 * @param status
	 * @return true if there are non-tolerated errors, at any level
	 */
	private static boolean scanForP2Errors(IStatus status) {
		// Codes 0, 10050 and 10011 are tolerated. The walk is depth-first and stops at the first
		// error with any other code.
		if (status.getSeverity() == IStatus.ERROR) {
			if (status.getCode() != 0 && status.getCode() != 10050 &&
					status.getCode() != 10011) {
				Activator.reporter.logError("ensureOperationIsOK: failing due to code " + status.getCode() + " in " + status.getMessage());
				return true;
			}
		}
		for (IStatus sub : status.getChildren()) {
			if (scanForP2Errors(sub)) {
				return true;
			}
		}
		// ok, got to the end
		return false;
	}

	public static ISchedulingRule createSchedulingRule() {
		return new InstallerSchedulingRule();
	}	
	
	/**
	 * Acquire and release the installer scheduling rule, waiting until any job holding it has finished.
	 * @param monitor which monitor to use
	 * @throws InterruptedException if cancelled
	 */
	public static void syncOnSchedulingRule(IProgressMonitor monitor)
			throws InterruptedException {
		ISchedulingRule schedulingRule = P2InstallerUtils.createSchedulingRule();
		try {
			// The rule is begun and ended at once, so this only waits for other holders to finish
			// and never keeps the rule. The monitor must be non-null, because it is queried
			// afterwards.
			try {
				Job.getJobManager().beginRule(schedulingRule, monitor);
			} finally {
				Job.getJobManager().endRule(schedulingRule);
			}
		} catch (OperationCanceledException e) {
			throw new InterruptedException();
		}
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
	}
	
	/** Timestamp of the effective profile, or the current time if the profile
	 *  can't be found.
	 *  
	 * @return 
	 */
	public static long getEffectiveProfileTimestamp() {
		String profileId = getEffectiveProfile();
		// When no profile can be found, the current time is returned instead. Callers comparing
		// this value for caching then see a new value on every call.
		try {
			IProfile profile = P2InstallerUtils.findProfileFromId(getProvisioningAgent(), profileId);
			if (profile != null) {
				return profile.getTimestamp();
			}
		} catch (CoreException e) {
		}
		return System.currentTimeMillis();
	}
	
	/** In a PDE launch, set the profile's install folder to a dev-mode location.
	 *  @param agent
	 *  @param profile
	 *  @see IProfile.PROP_INSTALL_FOLDER to get it.
	 */
	public static void ensureDevModeProfileLocation(IProvisioningAgent agent, IProfile profile) {
		if (DevModeUtils.isPlatformPDELaunch()) {
			// These casts assume the registry is a SimpleProfileRegistry and the profile is a
			// Profile.
			SimpleProfileRegistry simpleProfileRegistry = (SimpleProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
			if (simpleProfileRegistry == null) return;
			
			// for PDE debugging, put it into an installs folder next to the configuration location
			IPath configurationLocation = FileUtils.getConfigurationLocation();
			// With configuration location "/w/run" and profile "studio", the install folder
			// becomes "/w/installs/run/studio".
			String installFolder = configurationLocation.append("../installs").append(configurationLocation.lastSegment()).append(profile.getProfileId()).toOSString();
			
			Profile eclipseProfile = (Profile) profile;
			// The lock covers both setting the property and saving the profile, and the finally
			// block releases it even if the update throws.
			simpleProfileRegistry.lockProfile(eclipseProfile);
			try {
					eclipseProfile.setProperty(IProfile.PROP_INSTALL_FOLDER, installFolder);
					simpleProfileRegistry.updateProfile(eclipseProfile);
			} finally {
				simpleProfileRegistry.unlockProfile(eclipseProfile);
			}
		}
	}

	/** gets hash of p2 repos that are configured on the host. Used for processor scan
	 *  caching to detect if the site list has changed.  This uses the list expected
	 *  from the websites as of SLSP2UpdateSites.
	 * @param agent
	 * @return p2 repo locations separated by newlines
	 * @see SLSP2UpdateSites
	 */
	public static String getP2ReposHash(IProvisioningAgent agent) {
		// The Studio repositories are added first, so they are part of the result.
		SLSP2UpdateSites.ensureStudioReposAdded();
		IMetadataRepositoryManager repoMgr = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		if (null == repoMgr)
		{
			return ""; //$NON-NLS-1$
		}
		URI[] repos = repoMgr.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		// The result is the repository URIs joined by newlines, in the order the manager returns
		// them, rather than a digest. It is "" when no manager is available.
		return TextUtils.catenateStrings(repos, "\n"); //$NON-NLS-1$
	}

}
