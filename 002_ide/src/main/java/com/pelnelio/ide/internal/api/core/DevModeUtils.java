package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Provides utilities for use in development mode to locate source
 * code files.
 *
*/
public class DevModeUtils {
	
    public static final String VARIABLE_IS_PDE_LAUNCH = "isPdeLaunch"; 

    /** List of all of the sibling repositories we're checking against. */
    public static final String[] STUDIO_REPOS = {
    		"ide",
    		"ide-extensions",
    		"ide-binaries",
    		"sdks-efm32",
    		"sdks-si8051",
    		"sdks-p32",
            "sdks-stacks",
    		"education",
    		"presentations",
    		"docs-ide",
    		"docs-c8051",
    		"docs-efm32",
    		"docs-ffd",
    		"docs-p32",
    		"docs-wireless",
    		"cdt",
    		"cdt.edc",
        "tcf",
        "tcf.agent",
      "ember-desktop"
    	};

	/* an uri starting with this label points to local workspace location, e.g. for local repos */
    public static final String WORKSPACE_PROTOCOL = "workspace"; //$NON-NLS-1$

    private static final String BUNDLE_INFO_PROPERTY = "org.eclipse.equinox.simpleconfigurator.configUrl"; //$NON-NLS-1$

	private static Map<String, IPath> pluginProjectMap;

	private static Map<String, IPath> projectMap;

	private static Map<String, File> repoRoots = new HashMap<String, File>();

	private static File hostWorkspaceLocation;

	private static final String Win32_Debug = "Win32_Debug"; //$NON-NLS-1$

	private static final String Win32_Release = "Win32_Release"; //$NON-NLS-1$

	private static final String Linux_Debug = "Linux_Debug"; //$NON-NLS-1$

	private static final String Linux_Release = "Linux_Release"; //$NON-NLS-1$

	private static final String MacOSX_Debug = "MacOSX_Debug"; //$NON-NLS-1$

	private static final String MacOSX_Release = "MacOSX_Release"; //$NON-NLS-1$


	public static boolean isPlatformPDELaunch() {
		return DevUtils.isPlatformPDELaunch();
	}

	public static boolean isJUnitRunning() {
		return DevUtils.isJUnitRunning();
	}

	public static Map<String, IPath> getPluginProjectMap() throws IOException {
		if (pluginProjectMap == null) {
			// The map is stored before loading. If loading throws, later calls return this empty
			// or partial map instead of throwing again.
			pluginProjectMap = new HashMap<String, IPath>();

			/* initialize map of plugin to project(repository) location */
			String configUrl = System.getProperty(BUNDLE_INFO_PROPERTY);
			if (configUrl == null) {
				throw new FileNotFoundException("not PDE launch"); //$NON-NLS-1$
			}

			/* check if it's a file url */
			if (configUrl.startsWith("file:org")) { //$NON-NLS-1$
				// A relative "file:org..." URL is moved under configuration/studio. For example,
				// "file:org/x/bundles.info" becomes
				// "file:configuration/studio/org/x/bundles.info", since substring(5) drops
				// "file:".
				configUrl = "file:configuration/studio/" + configUrl.substring(5); //$NON-NLS-1$
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(configUrl).openStream()));
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines of bundles.info hold five comma-separated fields: bundle id first,
					// location third. Header and comment lines have a different field count and
					// are skipped.
					String[] parts = line.split(","); //$NON-NLS-1$
					if (parts.length != 5) {
						continue;
					}

					/* search for bundle path */
					String bundleId = parts[0];
					URI bundleURI = URI.create(parts[2]);
					
					if("file".equals(bundleURI.getScheme())) { //$NON-NLS-1$
						File bundleDir = new File(bundleURI);
						// Only directory bundles holding a .project file are kept, that is,
						// bundles run straight from a workspace project. Jar bundles are skipped.
						if (bundleDir.isDirectory()
								&& (new File(bundleDir, ".project")).exists()) { //$NON-NLS-1$
							pluginProjectMap.put(bundleId, new Path(bundleDir.getAbsolutePath()));
						}
					}
				}
			} finally {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return Collections.unmodifiableMap(pluginProjectMap);
	}

	public static synchronized Map<String, IPath> getProjectMap() throws IOException {
		if (projectMap == null) {
			/* initialize map of project name(normally long studio names ) to project(repository) location */
			Map<String, IPath> pluginProjectMap = getPluginProjectMap();

			projectMap = new HashMap<String, IPath>(pluginProjectMap);

			Set<File> repos = new HashSet<File>();
			/* search for additional projects in repo lists of the plugin locations */
			for (Map.Entry<String, IPath> ent : pluginProjectMap.entrySet()) {

				/* search nearby for repositories */
				File searchDir = findRepositoryFrom(null, ent.getValue().toFile());
				if (searchDir !=  null && repos.add(searchDir)) {
					addProjectsRecursively(projectMap, searchDir);
				}
			}

			/* also scan the known studio repositories next to the first repository found */
			if (!repos.isEmpty()) {
				// The base is the parent of whichever repository the HashSet yields first. That
				// order is not defined, so all found repositories are assumed to share one parent.
				File baseRepo = repos.iterator().next().getParentFile();
				for(String repo : STUDIO_REPOS) {
					File searchDir = new File(baseRepo, repo);
					if (repos.add(searchDir)) {
						addProjectsRecursively(projectMap, searchDir);
					}
				}
			}
		}
    	return Collections.unmodifiableMap(projectMap);
	}

	private static void addProjectsRecursively(Map<String, IPath> projectMap, File nativeDir) {
		if (nativeDir.isDirectory()) {
			String dirName = nativeDir.getName();
			if ("win32-x86".equals(dirName) || "linux-x86".equals(dirName) || "html".equals(dirName)) {
				/* do not process odd non-source files that we know are always odd, to avoid costly scan */
				return;
			}

			// Recursion stops at the first directory with a .project file. Projects nested inside
			// it are not found, and hidden directories are never entered.
			if (! (new File(nativeDir, ".project")).exists()) {
				/* no .project, recurse */
				for(File dir : nativeDir.listFiles()) {
					if (dir.isDirectory() && !dir.getName().startsWith(".")) {
						addProjectsRecursively(projectMap, dir);
					}
				}
				return;
			}
			
			// Keyed by directory name. A later project with the same name replaces the earlier
			// entry, including a plugin-id entry that has the same key.
			projectMap.put(nativeDir.getName(), new Path(nativeDir.getAbsolutePath()));
		}
	}
	
    public static File getHostProjectMetadataLocation(String projectName) throws IOException {
        /* where in this platform is this project metadata kept? */
        File wsdir = getHostWorkspaceLocation();
        File prjLocation = new File(wsdir, ".metadata/.plugins/org.eclipse.core.resources/.projects/" + projectName);

        if (!prjLocation.isDirectory()) {
            return null;
        }
        return prjLocation;
    }

	/** Locates the host workspace by walking up from the OSGi configuration area to a directory with .metadata. */
	public static File getHostWorkspaceLocation() throws IOException {
		if (hostWorkspaceLocation == null) {

			String val = System.getProperty("osgi.configuration.area");
			if (val == null) {
				throw new IOException("cannot locate osgi.configuration.area property");
			}
			File dir;
            try {
                // Spaces are escaped so the configuration-area string parses as a URI. For
                // example, "file:/C:/my ws/" becomes "file:/C:/my%20ws/". Other bad characters
                // still surface as an IOException.
                dir = new File(new URI(val.replace(" ", "%20")));
            } catch (URISyntaxException e) {
				throw new IOException(e);
            }

			// Walks up to the nearest directory holding .metadata, taken to be the workspace root.
			while (dir != null && (!(new File(dir, ".metadata")).exists())) {
				dir = dir.getParentFile();
			}
			if (dir == null) {
				throw new IOException("did not locate workspace under osgi.configuration.area location");
			}
			hostWorkspaceLocation = dir;
		}
		return hostWorkspaceLocation;
	}

	/**
	 * Find the location of a repository under the main source directories.
	 * 
	 * @param repoName
	 *            The name of the repository that you need the location of
	 * @return the location of the repository
	 * @throws IOException
	 *             if the location could not be determined
	 */
	public static File findSourceRoot(String repoName) throws IOException {
		File root = repoRoots.get(repoName);
		// A null value cached for a name that was already searched is told apart from "never
		// searched". Such a name throws FileNotFoundException without scanning again.
		if (root == null && !repoRoots.containsKey(repoName)) {
			if (!isPlatformPDELaunch()) {
				/* are we running an unbuilt version of command line itself here? */
				File searchDir = findRepositoryFrom(repoName, new File(System.getProperty("user.dir")));
				if (searchDir != null) {
					root = searchDir;
				} else {
					String dir = System.getProperty("base.src.dir");
					if (dir != null) {
						searchDir = getRepoBase(dir, repoName);
						if (isRepoBaseDir(searchDir)) {
							root = searchDir;
						}
					}
				}
				if (root == null) {
					throw new IOException(
							"cannot locate sources: not in development or build mode, and no user.dir or base.src.dir points to sources");
				}
			}

			// A repository found next to a known project takes precedence over the root found
			// above from user.dir or base.src.dir.
			Map<String, IPath> projects;
			try {
				projects = getProjectMap();
			} catch (IOException e) {
				if (root == null) {
					throw e;
				}
				projects = Collections.emptyMap();
			}
			for (Map.Entry<String, IPath> projectSourceEntry : projects.entrySet()) {

				File searchDir = findRepositoryFrom(repoName, projectSourceEntry.getValue().toFile());
				if (searchDir != null) {
					root = searchDir;
					break;
				}
			}
			repoRoots.put(repoName, root);
		}
		
		if (root == null) {
			throw new FileNotFoundException(repoName);
		}

		return root;
	}

	protected static File getRepoBase(String srcBase, String repoName) {
		return new File(srcBase, repoName);
	}

	/** Find the location of a named repository by walking up from a directory;
	 * a sibling of the first repository found is also accepted.
	 * @param repoName repo name to look for, or null for any repository
	 * @param searchDir directory to start searching from
	 * @return the location of the repository, or null if not found
	 */
	protected static File findRepositoryFrom(String repoName, File searchDir) {
		File sub;
		while (searchDir != null) {
			if (isRepoBaseDir(searchDir)) {
				// The walk stops at the first repository root going upward. If its name differs,
				// only a sibling with the wanted name is accepted. For example, starting under
				// /src/ide and wanting docs-ide, only /src/docs-ide is tried.
				if (repoName != null && !searchDir.getName().equals(repoName)) {
					/* name doesn't match, but maybe it's a sibling? quick guess */
					sub = new File(searchDir.getParentFile(), repoName);
					if (isRepoBaseDir(sub)) {
						return sub;
					}
					break;
				}
				return searchDir;
			}
			searchDir = searchDir.getParentFile();
		}
		return null;
	}

	protected static boolean isRepoBaseDir(File candidateDir) {
		// A repository root is marked either by a .root file or by being a git repository root.
		return (new File(candidateDir, ".root")).isFile()
				|| DevUtils.isItAGitRepoRoot(candidateDir);
	}

	/**
	 * Add the contents of a path to a repo directory in git
	 * 
	 * @param repo
	 *            the repository that contains the file
	 * @param repoPath
	 *            the path within the repository
	 * @return a file path that locates the target
	 * @throws IOException
	 *             If the repository location could not be determined
	 */
	public static File findInSources(String repo, String repoPath) throws IOException {
		File sourceBase = null;
		try {
			sourceBase = findSourceRoot(repo);
			return new File(sourceBase.getPath(), repoPath);
		} catch (IOException e) {
			/* ok, let's try see whether we can guess it from other repositories */
			for(String otherRepo : STUDIO_REPOS) {
				if (otherRepo.equals(repo)) {
					continue;
				}
				try {
					sourceBase = findSourceRoot(otherRepo);
					
					/* if we get here, the repo is a sibling of otherRepo */
					return new File(new File(sourceBase.getParentFile(), repo), repoPath);

				} catch (IOException ioe) {
					/* try next */
				}
			}

			/* still nothing ? bummer. */
			throw new FileNotFoundException(repoPath + " in repository " + repo);
		}
	}

	public static String getHostConfigurationName(boolean debug) {
		if (HostUtils.isWindows()) {
			if (debug) {
				return Win32_Debug;
			} else {
				return Win32_Release;
			}
		} else if (HostUtils.isOSX()) {
			if (debug) {
				return MacOSX_Debug;
			} else {
				return MacOSX_Release;
			}
		} else {
			if (debug) {
				return Linux_Debug;
			} else {
				return Linux_Release;
			}
		}
	}

	/**
	 * Returns the more recently built of the release and debug builds of a program.
	 * @param projDir
	 * @param program
	 * @return the build output, or null if neither build exists
	 */
	public static File findBuiltProject(File projDir, String program) {
		// A build that does not exist counts as time 0. Equal times, or a release build only, give
		// the release build.
		File releaseBuild = new File(new File(projDir, getHostConfigurationName(false)), program);
		File debugBuild = new File(new File(projDir, getHostConfigurationName(true)), program);

		if (!releaseBuild.exists() && !debugBuild.exists()) {
			return null;
		}

		long releaseTime = 0;
		long debugTime = 0;
		if (releaseBuild.exists()) {
			releaseTime = releaseBuild.lastModified();
		}
		if (debugBuild.exists()) {
			debugTime = debugBuild.lastModified();
		}
		if (debugTime > releaseTime) {
			return debugBuild;
		} else {
			return releaseBuild;
		}

	}

	public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>, DescriptorOrEntity extends IDescriptor>
	boolean isDevModeFeatureCompatibleWith(String feature, IManager<Descriptor, Entity> mgr, DescriptorOrEntity target) {
		Properties props = new Properties();
		try {
			IPath featurePath = DevModeUtils.getProjectMap().get(feature);
			if (featurePath == null) {
				/* if we can't find it, allow it to install */
				return true;
			}
			try (FileReader reader = new FileReader(featurePath.append("p2.inf").toFile())) { //$NON-NLS-1$
				props.load(reader);
			}
		} catch (IOException e) {
			/* if we can't find it, allow it to install */
			return true;
		}

		boolean isCompatible = false;
		for (Map.Entry<Object, Object> ent : props.entrySet()) {
			// Only p2.inf entries "X.namespace" set to the compatibility namespace count. Their
			// "X.name" value is parsed as a compatibility expression. For example,
			// "requires.0.namespace" pairs with "requires.0.name".
			if (!ent.getKey().toString().endsWith(".namespace") || !ent.getValue().equals("com.pelnelio.ide.p2.part.compatibility")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}

			String valueKey = ent.getKey().toString().replace(".namespace", ".name");
			// A missing name key becomes the string "null" here.
			String compatValue = String.valueOf(props.get(valueKey));
			if (Compatibility.fromGrammarString(mgr, compatValue).isCompatibleWith(target)) {
				isCompatible = true;
				break;
			}
		}
		return isCompatible;
	}

	public static boolean isDevModeFeatureProbablyInstalled(String id) {
		Map<String, IPath> pluginMap;
		Map<String, IPath> projectMap;
		try {
			pluginMap = getPluginProjectMap();
			projectMap = getProjectMap();
		} catch (IOException e) {
			return false;
		}

		for (Map.Entry<String, IPath> ent : projectMap.entrySet()) {
			// Project names are matched as prefixes of the id. A feature.xml with no plugins
			// counts as installed. Parse failures are ignored and the search goes on to the next
			// project.
			if (id.startsWith(ent.getKey())) {
				File featureXml = ent.getValue().append("feature.xml").toFile();
				if (!featureXml.exists()) {
					continue;
				}

				/* ok, we found the correct feature, now see if we find the plugin. If one of them matches
				 * we guess that it's enabled ... */
				try {
					String[] pluginIds = scanPluginsFromFeatureXml(featureXml);
					if (pluginIds.length == 0) {
						return true;
					}

					for (String pluginId : pluginIds) {
						if (pluginMap.containsKey(pluginId)) {
							return true;
						}
					}
				} catch (IOException | ParserConfigurationException | SAXException e) {
				}
			}
		}
		return false;
	}

	public static String[] scanPluginsFromFeatureXml(File featureXml)
        throws ParserConfigurationException, SAXException, IOException {
		final Set<String> plugins = new HashSet<String>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		/* do not resolve external entities or DTDs */
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(featureXml, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if (qName.equals("plugin")) {
					String id = attributes.getValue("id");
					// The id is null when the attribute is missing, and the set keeps that null
					// too.
					plugins.add(id);
				}
			}
		});
		return plugins.toArray(new String[plugins.size()]);
	}

	
	/** Determines whether to suppress timeouts during debugging (so you can step around
	 * in breakpoints without timeouts firing).
	 */
    static boolean suppressTimeoutsForDebugging = false;

	/**
	 * Decides whether a timeout should raise an error.
	 * @param throwIt whether the caller wants an error on timeout
	 * @return true if throwIt is set and timeouts are not suppressed for debugging
	 */
    public static boolean throwErrorOnTimeout(boolean throwIt) {
        // The flag is package-visible and not final, so code in this package can switch timeouts
        // off at run time.
        if(throwIt && !suppressTimeoutsForDebugging) {
            return true;
        }
        return false;
    }
}
