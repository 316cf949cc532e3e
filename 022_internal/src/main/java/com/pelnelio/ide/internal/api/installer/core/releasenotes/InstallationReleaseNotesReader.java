/*
 * Builds release notes, known issues and welcome text from files on disk, all during construction.
 * An empty location path selects the PDE projects from DevModeUtils.getProjectMap(); otherwise the
 * features folder under the location is scanned. In each selected feature directory, files in
 * release_notes that match a pattern go to ReleaseNotesParser, together with the directory name,
 * the label from feature.xml and a version taken from the file name. The per-category lists are
 * then sorted. The welcome text is read separately, from the product feature directory only.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.FEATURES_DIR_NAME;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.FEATURE_DIR_PATTERN;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.KNOWN_ISSUES_FILE_PATTERN;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.PRODUCT_FEATURE_PREFIX;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.RELEASE_NOTES_DIR_NAME;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.RELEASE_NOTES_FILE_PATTERN;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.WELCOME_TXT_FILENAME;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

/**
 * Takes an installation location (typically, Studio installation directory) and
 * builds the models (releaseNotes and knownIssues) from it.
 * When the installLocation is empty, it searches for PDE projects
 * whose names end in "feature".
 */
public class InstallationReleaseNotesReader extends BaseReleaseNotesReader {

	/**
	 * Must be set before the gathering calls below, which read it to choose between dev mode and
	 * installation mode.
	 */
	private IPath installLocation;

	/**
	 * @param installLocation -
	 * 		Location from where to look for products/features.
	 * 		If empty, look for PDE projects, assuming we're in dev mode.
	 */
	public InstallationReleaseNotesReader(IPath installLocation) {
		this.installLocation = installLocation;
		// Release notes and known issues share one gathering path and differ only in the file-name
		// pattern and the target map.
		gatherReleaseNotesItems(releaseNotes, RELEASE_NOTES_FILE_PATTERN);
		gatherReleaseNotesItems(knownIssues, KNOWN_ISSUES_FILE_PATTERN);
		welcomeText = readWelcomeText();
	}

	/**
	 * Returns the trimmed contents of welcome.txt. It returns null when no product feature
	 * directory is found, when reading fails (logged), or when the text is only whitespace.
	 */
	private String readWelcomeText() {
		File welcomeTxtFile = findWelcomeTextFile(installLocation);
		if (welcomeTxtFile == null) {
			return null;
		}
		String welcomeText = null;
		try {
			// new String(byte[]) decodes with the platform default charset.
			welcomeText = new String(FileUtils.readFileContents(welcomeTxtFile, null));
		} catch (IOException e) {
			Activator.reporter.logError("failed to read welcome file: " + welcomeTxtFile, e);
			return null;
		}
		if (!welcomeText.trim().isEmpty()) {
			return welcomeText.trim();
		}
		return null;
	}

	/**
	 * Returns the path of release_notes/welcome.txt inside the product feature directory, or null
	 * when no such directory is found. Whether the file exists is not checked here.
	 */
	private static File findWelcomeTextFile(IPath path) {
		File productFeatureDir = null;
		if (path.isEmpty()) {
			try {
				// dev mode: look up the product feature among the PDE projects
				IPath productFeaturePath = DevModeUtils.getProjectMap().get(PRODUCT_FEATURE_PREFIX);
				if (productFeaturePath != null) {
					productFeatureDir = productFeaturePath.toFile();
				}
			} catch (IOException e) {
				// On failure the error is only printed, productFeatureDir stays null, and the
				// method returns null.
				e.printStackTrace();
			}
		}
		else {
			// not in dev mode: let's look through the installation directory
			File featuresDir = path.append(FEATURES_DIR_NAME).toFile();
			// In installation mode, any directory whose name starts with the product feature
			// prefix qualifies, so version-suffixed names match too.
			File[] featureDirs = featuresDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.isDirectory() && file.getName().startsWith(PRODUCT_FEATURE_PREFIX)) {
						return true;
					}
					return false;
				}
			});
			// listFiles returns null when the features folder is missing, which also leads to a
			// null result.
			if (featureDirs != null && featureDirs.length > 0) {
				// File.listFiles gives no guaranteed order, so if several directories match, which
				// one is used depends on the file system.
				productFeatureDir = featureDirs[0];
			}
		}

		if (productFeatureDir == null) {
			return null;
		}
		return Path.fromOSString(productFeatureDir.getAbsolutePath())
				.append(RELEASE_NOTES_DIR_NAME).append(WELCOME_TXT_FILENAME).toFile();
	}
	
	/**
	 * Fills the given map in place and returns that same map. In dev mode, only projects whose
	 * name ends in "feature" and whose directory exists are read. A failure to load the project
	 * map is logged, and the map is still sorted and returned.
	 */
	protected Map<String, List<ReleaseNotesItem>> gatherReleaseNotesItems(Map<String, List<ReleaseNotesItem>> releaseNotesItemsMap, final String filePattern) {
		if (installLocation.isEmpty()) {
			// we're in dev mode: loop through found PDE products
			try {
				Map<String, IPath> projectMap = DevModeUtils.getProjectMap();
				for (Map.Entry<String, IPath> entry : projectMap.entrySet()) {
					if (entry.getKey().endsWith("feature")) {
						File dir = entry.getValue().toFile();
						if (dir.exists()) {
							fetchReleaseNotesFrom(releaseNotesItemsMap, dir, filePattern);
						}
					}
				}
			} catch (IOException e) {
				Activator.reporter.logError("could not read PDE projects", e);
			}
		} else {
			// read feature folders to find notes files
			IPath featureFolder = Path.fromOSString(installLocation.toOSString()).append(FEATURES_DIR_NAME);
			// Null when the folder is missing or unreadable, in which case nothing is added.
			File[] listFiles = featureFolder.toFile().listFiles();
			if (listFiles != null) {
				for (File dir : listFiles) {
					// String.matches needs the whole name to match, e.g. "com.pelnelio.foo_1.0.0"
					// passes and "org.foo_1.0.0" does not.
					if (dir.isDirectory() && dir.getName().matches(FEATURE_DIR_PATTERN)) {
						fetchReleaseNotesFrom(releaseNotesItemsMap, dir, filePattern);
					}
				}
			}
		}

		// Sorting runs after all feature directories are merged, so items from different features
		// in one category are ordered together by ReleaseNotesItem's natural ordering.
		for (List<ReleaseNotesItem> releaseNotesItemList : releaseNotesItemsMap.values()) {
			// "version" release notes must be ordered by version
			Collections.sort(releaseNotesItemList);
		}

		return releaseNotesItemsMap;
	}

	/**
	 * Each matching file is parsed on its own into the shared map; an unreadable file is logged
	 * and the remaining files are still processed.
	 */
	private void fetchReleaseNotesFrom(Map<String, List<ReleaseNotesItem>> releaseNotesItemsMap, File dir, final String filePattern) {
		List<File> files = findReleaseNotesFiles(dir, filePattern);
		String featureId = getFeatureIdFrom(dir);
		String featureLabel = getFeatureLabelFrom(dir);
		for (File file : files) {
			try {
				ReleaseNotesParser parser = new ReleaseNotesParser(file.getAbsolutePath(), featureId, featureLabel, getVersion(file));
				parser.parse(new String(FileUtils.readFileContents(file, null)), releaseNotesItemsMap);
			} catch (IOException e) {
				Activator.reporter.logError("failed to read release notes from " + file, e);
			}
		}
	}

	/**
	 * Returns the files in the feature's release_notes folder whose whole name matches the
	 * pattern. A missing folder gives an empty list, not null.
	 */
	private List<File> findReleaseNotesFiles(File featureFolder, final String pattern) {
		List<File> files = new ArrayList<>();
		File dir = Path.fromOSString(featureFolder.getAbsolutePath()).append(RELEASE_NOTES_DIR_NAME).toFile();
		if (dir.isDirectory()) {
			File[] listFiles = dir.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					if (file.getName().matches(pattern)) {
						files.add(file);
					}
				}
			}
		}
		return files;
	}

	private String getFeatureIdFrom(File dir) {
		IPath dirPath = Path.fromOSString(dir.getAbsolutePath());
		// The id is the directory name as is, e.g. "com.pelnelio.x_1.0.0", with any version suffix
		// kept.
		return dirPath.lastSegment();
	}

	/**
	 * Always matches against the release-notes pattern, even while known_issues.txt is being read;
	 * that name doesn't match, so known issues get a null version. Example: "version_5.1.0.txt"
	 * gives 5.1.0, and "version_next.txt" gives null.
	 */
	private Version getVersion(File file) {
		Pattern versionPattern = Pattern.compile(RELEASE_NOTES_FILE_PATTERN);
		Matcher versionMatcher = versionPattern.matcher(file.getName());
		if (versionMatcher.matches()) {
			String versionStr = versionMatcher.group(1);
			if ("next".equals(versionStr)) {
				return null;
			}
			try {
				// The pattern's trailing qualifier allows any non-space characters, so OSGi
				// parsing can still reject a name; that case is logged and yields null.
				return Version.parseVersion(versionStr);
			} catch (IllegalArgumentException e) {
				Activator.reporter.logError("Unexpected version: " + versionStr, e);
				return null;
			}
		}
		return null;
	}

	// Extracts the label attribute from the feature.xml text
	private static final Pattern LABEL_PATTERN = Pattern.compile("label=\"(.*?)\"");
	
	/**
	 * Returns the first label value found from the line containing "<feature" through the first
	 * line containing ">". Example: the line <feature id="x" label="My Tools"> gives "My Tools".
	 * The result is null if the element closes first or has no label, or if feature.xml can't be
	 * opened (logged as a warning).
	 */
	private String getFeatureLabelFrom(File dir) {
		File featureXML = new File(dir, "feature.xml");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(featureXML));
			String line = null;
			boolean inFeature = false;
			// Scan line by line, only within the opening '<feature' element
			while ((line = reader.readLine()) != null) {
				if (line.contains("<feature")) {
					inFeature = true;
				}
				if (inFeature) {
					Matcher labelMatcher = LABEL_PATTERN.matcher(line);
					// The label is checked before the closing ">" test, so a label on the
					// element's last line is still found.
					if (labelMatcher.find()) {
						return labelMatcher.group(1);
					}
					if (line.contains(">")) { // end of '<feature' element
						return null;
					}
				}
				
			}
			
		} catch (IOException e) {
			Activator.reporter.logWarning("did not find feature.xml in " + dir, e);
			return null;
		}
		finally {
			// Runs on every exit path, including the early returns inside the loop.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return null;
	}
	
}
