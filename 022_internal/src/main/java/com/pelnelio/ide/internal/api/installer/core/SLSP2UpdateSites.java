package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The IDE's p2 update sites utility class.
 * <p>
 * The purpose of this class is to load/obtain and maintain (add, remove) the
 * IDE's p2 update sites from various sources.
 * <p>
 * Note: This is an internal class, and should not be used by any code outside
 * this plugin.
 */
public class SLSP2UpdateSites {

	// ////////////////////////////////////////////////////////////
	// Class variables, classes
	// ////////////////////////////////////////////////////////////

	/**
	 * Set when a parsed update sites file contains at least one offline
	 * (non-network) site.
	 */
	public static boolean hasOfflineInstallSites = false;

	/**
	 * Whether online sites are filtered out until the first time install is
	 * complete. Turned off by the "nofilter" directive in the sites file.
	 */
	private static boolean enableFilteringForFirstTimeInstall;

	/**
	 * Cached set of the IDE's repositories and enablement states.
	 * These sites are for use during normal Studio operation. All valid keys
	 * (URI) should be associated with a TRUE or FALSE enablement state.
	 * <p>
	 * A LinkedHashMap is used to keep the repositories in the order in which
	 * they were added.
	 * 
	 * @see #ensureStudioRepos()
	 */
	private static LinkedHashMap<URI, Boolean> studioUpdateSiteEnablement = null;

	/**
	 * Sites file directive that disables filtering of online sites during the
	 * first time install.
	 */
	private static final String DIRECTIVE_NOFILTER = "nofilter";

	/**
	 * A regular expression pattern for sorting out online p2 update sites from
	 * offline install sites.
	 */
	private static final Pattern ONLINE_SITE_PATTERN = Pattern
			.compile("(jar:)?(ftp|http(s?)):.*");

	// ////////////////////////////////////////////////////////////
	// Simulate sites.properties in "developer mode"
	// ////////////////////////////////////////////////////////////

	/**
	 * The location of a properties file holding temporary test site names
	 * (URIs). The URI list in this file replaces (altogether) the set of URIs in
	 * the "knownTestModeUpdateSites" preference.
	 */
	private final static String TEST_UPDATE_SITES_URL = "http://updates-dev.example/studio/testupdatesites.properties"; //$NON-NLS-1$

	/**
	 * The URI of the permanent p2 repository for devtools Eclipse plugins. This
	 * is not a test update site!
	 */
	private static final String DEVTOOLS_ECLIPSE_SITE_URL = "http://updates.example/studio/updates/2_x_eclipse/"; //$NON-NLS-1$

	/**
	 * Launch argument to tell Studio to enter test mode and add temporary
	 * update sites (testupdatesites.properties).
	 */
	private static final String OPTION_TEST = "-test"; //$NON-NLS-1$

	/**
	 * The IDE's preference value keeping track of known test-mode
	 * sites (URIs)
	 */
	private static final String KNOWN_TEST_MODE_UPDATE_SITES = "knownTestModeUpdateSites"; //$NON-NLS-1$

	/**
	 * Stores application launch value for the current run of Studio
	 */
	private static Boolean studioInTestMode = null;

	// ////////////////////////////////////////////////////////////
	// Local variables
	// ////////////////////////////////////////////////////////////

	/**
	 * FORMAT: A Jenkins job site where you can find the latest compiled p2
	 * repository artifacts (such as .jar plugins)
	 */
	private static final String JENKINS_JOB_SITE_URL_FORMAT = "http://ci.example/job/{0}/lastSuccessfulBuild/artifact/output/publishedRepo/"; //$NON-NLS-1$

	/**
	 * The Jenkins builds used to get the latest artifacts from when testing
	 * against an existing install.
	 */
	private static final String[] STUDIO_JENKINS_JOBS = {

	"4.v3_Staging_Public"
	};

	private static final String STUDIO_JENKINS_STAGING_JOB = "8.v3_Staging_Public";

	// ////////////////////////////////////////////////////////////
	// Public methods
	// ////////////////////////////////////////////////////////////

	/**
	 * Get the Studio update sites (URIs). "No-sorting" version; i.e. the sites
	 * are not re-arranged (sorted) and are returned in the order of the
	 * internal data structure used.
	 */
	public static Collection<URI> getStudioRepos() {
		ensureStudioRepos();
		return studioUpdateSiteEnablement.keySet();
	}

	private static synchronized Map<URI, Boolean> ensureStudioRepos() {
		if (studioUpdateSiteEnablement == null) {
			hasOfflineInstallSites = false;
			// default to filter Studio updates on first time install
			enableFilteringForFirstTimeInstall = true;
			studioUpdateSiteEnablement = new LinkedHashMap<URI, Boolean>();

			Collection<URI> siteURIs = new ArrayList<URI>();

			// PDE launches use developer-mode sites; otherwise the sites
			// properties file is read.
			if (DevModeUtils.isPlatformPDELaunch()) {
				fetchDevModeUpdateSites(siteURIs);
			} else {
				fetchReleaseModeUpdateSites(siteURIs);
			}

			for (URI site : siteURIs) {
				studioUpdateSiteEnablement.put(site, true);
			}

			manageTestUpdateSites(studioUpdateSiteEnablement);

			if (DevModeUtils.isJUnitRunning()) {
				System.out.println("*** Update site URIs:");
				for (URI uri : studioUpdateSiteEnablement.keySet()) {
					System.out.println("\t" + uri);
				}
			}
		}

		return studioUpdateSiteEnablement;
	}

	private static void fetchReleaseModeUpdateSites(
			Collection<URI> siteURIs) {
		// Release mode uses the configuration/sites.properties file.
		IPath sites = getSitesPropertiesPath();
		try {
			parseUpdateSitesFile(sites.toFile(), siteURIs);
		} catch (Exception e) {
			Activator.reporter.logError(
					"Failed to parse /configuration/sites.properties file", e); //$NON-NLS-1$
		}

		// only return the locally available update sites if we haven't
		// completed first install, and no "nofilter" directive is present in
		// the sites.properties file
		if (!P2InstallerUtils.isFirstTimeInstallComplete()
				&& hasOfflineInstallSites && enableFilteringForFirstTimeInstall) {

			// remove the online repositories from the list
			Iterator<URI> iterator = siteURIs.iterator();
			URI uri = null;
			while (iterator.hasNext()) {
				uri = iterator.next();
				if (isOnlineSite(uri)) {
					iterator.remove();
				}
			}

			return;
		}
	}

	public static IPath getSitesPropertiesPath() {
		return DevUtils.getInstallPath().append(
				"configuration/sites.properties"); //$NON-NLS-1$
	}

	private static void parseUpdateSitesFile(final File sitesFile,
			Collection<URI> updateSites) throws FileNotFoundException,
			IOException {
		if (!(sitesFile.isFile() && sitesFile.exists())) {
			throw new FileNotFoundException("Update sites file does not exist: "
					+ sitesFile.getPath());
		}
		String installDir = DevUtils.getInstallPath().toFile().toURI()
				.toString();

		BufferedReader reader = new BufferedReader(new FileReader(sitesFile));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					// skip empty lines
				} else if (line.startsWith("#")) { //$NON-NLS-1$
					line = line.substring(1).trim();
					// Directives are prefixed with '#!'
					if (line.startsWith("!")) { //$NON-NLS-1$
						String directive = line.substring(1).trim();
						// TODO: If we have more directions than just this one,
						// redesign accordingly.
						if (DIRECTIVE_NOFILTER.equals(directive)) {
							enableFilteringForFirstTimeInstall = false;
						} else {
							Activator.reporter
									.logError(MessageFormat
											.format("Ignoring unknown directive in update sites file.\nFile: {0}\nline: {1}", //$NON-NLS-1$
													sitesFile.getPath(),
													line));
						}
					}
				} else {
					try {
						String url = line
								.replace(
										"$(installLocation)", installDir); //$NON-NLS-1$
						URI uri = URI.create(url);
						updateSites.add(uri);

						if (!isOnlineSite(uri)) {
							hasOfflineInstallSites = true;
						}
					} catch (IllegalArgumentException e) {
						Activator.reporter
								.logError(
										MessageFormat
												.format("Skipping line in update sites file.\nFile: {0}\nline: {1}", //$NON-NLS-1$
														sitesFile.getPath(),
														line), e);
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * @see {@link #studioInTestMode}
	 */
	public static boolean studioInTestMode() {
		if (studioInTestMode != null) {
			return studioInTestMode;
		}

		studioInTestMode = false;
		for (String arg : Platform.getCommandLineArgs()) {
			if (arg.toLowerCase().equals(OPTION_TEST)) {
				studioInTestMode = true;
				break;
			}
		}
		return studioInTestMode;
	}

	/**
	 * 
	 * @param siteEnablement
	 *            A map[URI, Boolean] object. The test update sites (if any) are
	 *            added to this map, after existing, old test sites (based on
	 *            saved preferences) are first deactivated (Boolean value set to
	 *            FALSE).
	 * @see {@link #studioInTestMode}
	 */
	private static void manageTestUpdateSites(
			Map<URI, Boolean> siteEnablement) {

		Preferences studioPrefsNode = ConfigurationScope.INSTANCE
				.getNode(Activator.ID);

		// 1. Deactivate old, known test sites (based on saved preferences)
		String oldSites = studioPrefsNode.get(KNOWN_TEST_MODE_UPDATE_SITES, "");
		if (!oldSites.isEmpty()) {
			for (String site : oldSites.split("\\s+")) {
				siteEnablement.put(URI.create(site), false);
			}
		}

		// 2. Clear old, known test sites preference. Sanity!
		studioPrefsNode.put(KNOWN_TEST_MODE_UPDATE_SITES, "");

		// 3. Add new possible test repositories (based on the current launch
		// argument)
		if (studioInTestMode()) {
			/*
			 * We want to get the test repository URIs from a file, leaning on
			 * the simple p2 repository creation (and maintenance) mechanisms
			 * developed for repositories meant for end users.
			 */
			URI testSitesLoc = URI.create(TEST_UPDATE_SITES_URL);
			File testSites = null;
			try {
				testSites = File.createTempFile("testupdatesites.txt", null); //$NON-NLS-1$
				FileUtils.copyFile(testSitesLoc.toURL().openStream(), testSites);
			} catch (IOException e) {
				/* unlikely to ever happen as a non-developer build user */
				Activator.reporter
						.logError(
								"Failed get test update sites. Be sure you are on the internal network.",
								e); //$NON-NLS-1$
			}
			if (testSites != null && testSites.exists() && testSites.isFile()) {
				Collection<URI> testSiteURIs = new ArrayList<URI>();
				try {
					parseUpdateSitesFile(testSites, testSiteURIs);
				} catch (Exception e) {
					Activator.reporter.logError(
							"Failed to add Studio test update sites.", e);
				}
				testSites.delete();

				Map<URI, Boolean> testValues = new HashMap<URI, Boolean>();
				StringBuilder newSites = new StringBuilder();
				for (URI site : testSiteURIs) {
					newSites.append(site.toString()).append(" ");
					testValues.put(site, true);
				}

				// 4. Save the list of new test update sites into a string
				// preference for use in future launches) to turn it off
				studioPrefsNode.put(KNOWN_TEST_MODE_UPDATE_SITES, newSites
						.toString().trim());

				// 5. Finally, add the new test update sites to the site list
				// (maps)
				siteEnablement.putAll(testValues);
			}
		}

		try {
			studioPrefsNode.flush();
		} catch (BackingStoreException e) {
			// unlikely this will ever happen (file system access, etc...)
			Activator.reporter.logError("Failed to save test update sites", e);
		}
	}

	/**
	 * Will add to the given collection the developer-mode update sites.
	 * <p>
	 * Looks in the directory above the 'ide' source root for either a
	 * publishedRepo.zip file (when testing a new install against an older
	 * release compatibility) or ideUpdates*.zip files. Found archives
	 * are added in the following form:
	 * jar:file:/.../ideUpdates.zip!/ideUpdates/ <br>
	 * Notice the "!/..." part of the URI. This is the format p2 expects: the
	 * zip file is read as a jar, using the given path inside the zip file (the
	 * zip file must contain that top-level folder).
	 * <p>
	 * Jenkins job sites and the devtools Eclipse site are added as well.
	 */
	private static void fetchDevModeUpdateSites(
			Collection<URI> updateSites) {
		try {
			File sourceRoot = DevModeUtils.findSourceRoot("ide");
			if (sourceRoot != null) {
				sourceRoot = sourceRoot.getParentFile(); // directory above
															// 'ide' self

				// Where to get new builds; useful to test prereleases and
				// developer builds etc.
				if (P2InstallerUtils.installReleaseCompatibility.compareTo(P2InstallerUtils.InstallReleaseCompatibility.V2_UPDATE_1) <= 0
						&& P2InstallerUtils.installTestMode == P2InstallerUtils.InstallTestMode.NEW) {
					File p2repo = new File(sourceRoot, "publishedRepo.zip");
					if (p2repo.exists()) {
						updateSites.add(URI.create("jar:" + p2repo.toURI()
								+ "!/publishedRepo/")); //$NON-NLS-1$
					}
				} else {
					File[] updates = sourceRoot
							.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name) {
									if (name.startsWith("ideUpdates") //$NON-NLS-1$
											&& name.endsWith(".zip")) { //$NON-NLS-1$
										return true;
									}
									return false;
								}
							});
					if (updates != null) {
						for (File update : updates) {
							updateSites.add(URI.create(
									"jar:" + update.toURI() + "!/ideUpdates/") //$NON-NLS-1$
							);
						}
					}
				}
			}

			if (P2InstallerUtils.installTestMode == P2InstallerUtils.InstallTestMode.EXISTING) {
				for (String build : STUDIO_JENKINS_JOBS) {
					updateSites
							.add(URI
									.create(MessageFormat
											.format(JENKINS_JOB_SITE_URL_FORMAT,
													build)
									));
				}
			} else {
				if (updateSites.isEmpty()) {
					updateSites
							.add(URI
									.create(MessageFormat
											.format(JENKINS_JOB_SITE_URL_FORMAT,
													STUDIO_JENKINS_STAGING_JOB)));
				}
			}

			updateSites.add(URI.create(DEVTOOLS_ECLIPSE_SITE_URL));
		} catch (IOException e) {
			// Unlikely to happen, as we should have good access to bundle file
			// system here
			Activator.reporter.logException(e);
		}
	}

	/**
	 * Checks if the argument {@link URI} represents a remote p2 update site,
	 * which is accessible using network (http, etc) connections.
	 * 
	 * @param uri
	 *            The uri to check.
	 * @return True if URI is an online update site; false otherwise.
	 */
	public static boolean isOnlineSite(URI uri) {
		return ONLINE_SITE_PATTERN.matcher(uri.toString()).matches();
	}

	/**
	 * Adds the enabled Studio repositories to the p2 metadata and artifact
	 * managers and removes the disabled ones. Adding is a relatively fast
	 * operation; use {@link #ensureStudioReposLoaded(IProgressMonitor)} if
	 * the repositories also need to be loaded.
	 */
	public static synchronized void ensureStudioReposAdded() {
		Map<URI, Boolean> sites = ensureStudioRepos();
		if (sites.isEmpty()) {
			return;
		}

		IMetadataRepositoryManager metadataRepositoryManager;
		IArtifactRepositoryManager artifactRepositoryManager;
		try {
			metadataRepositoryManager = (IMetadataRepositoryManager) P2InstallerUtils
					.getProvisioningAgent()
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			artifactRepositoryManager = (IArtifactRepositoryManager) P2InstallerUtils
					.getProvisioningAgent()
					.getService(IArtifactRepositoryManager.SERVICE_NAME);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
			return;
		}

		if (metadataRepositoryManager == null
				|| artifactRepositoryManager == null) {
			Activator.reporter.logError("No p2 support available",
					ExceptionUtils.newMinimalStackException());
			return;
		}

		for (URI site : sites.keySet()) {
			try {
				boolean enable = sites.get(site);
				if (enable
						&& metadataRepositoryManager.contains(site)
						&& artifactRepositoryManager.contains(site)) {
					// already added and should be enabled
					continue;
				}

				// add or remove depending on desired enablement state
				if (enable) {
					metadataRepositoryManager.addRepository(site);
					artifactRepositoryManager.addRepository(site);
				} else {
					metadataRepositoryManager.removeRepository(site);
					artifactRepositoryManager.removeRepository(site);
				}
			} catch (IllegalArgumentException e) {
				Activator.reporter.logError(
						"Invalid URI in Studio sites: " + site, e);
			}
		}
	}

	/**
	 * Loads the enabled Studio repositories that are not yet known to the p2
	 * metadata and artifact managers, reporting progress to the given monitor.
	 * You need to use this method (i.e. you accept a longer and more costly
	 * operation) if you need to work with and understand information (e.g.
	 * InstallableUnits) hidden deeper within the repository descriptions.
	 * Otherwise, use the lighter weight {@link #ensureStudioReposAdded()} in
	 * order to give Studio access to its update sites.
	 */
	public static synchronized void ensureStudioReposLoaded(
			IProgressMonitor monitor) {
		Map<URI, Boolean> sites = ensureStudioRepos();
		if (sites.isEmpty()) {
			return;
		}

		IMetadataRepositoryManager metadataRepositoryManager;
		IArtifactRepositoryManager artifactRepositoryManager;
		try {
			metadataRepositoryManager = (IMetadataRepositoryManager) P2InstallerUtils
					.getProvisioningAgent()
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			artifactRepositoryManager = (IArtifactRepositoryManager) P2InstallerUtils
					.getProvisioningAgent()
					.getService(IArtifactRepositoryManager.SERVICE_NAME);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
			return;
		}

		monitor.beginTask("Loading the IDE's repositories",
				sites.size() * 2);

		for (URI site : sites.keySet()) {
			try {
				if (!metadataRepositoryManager.contains(site)
						&& sites.get(site)) {
					metadataRepositoryManager.loadRepository(site,
							new SubProgressMonitor(monitor, 1));
				}
				if (!artifactRepositoryManager.contains(site)
						&& sites.get(site)) {
					artifactRepositoryManager.loadRepository(site,
							new SubProgressMonitor(monitor, 1));
				}
			} catch (CoreException e) {
				Activator.reporter.logException(e);
			}
		}

		monitor.done();
	}

}
