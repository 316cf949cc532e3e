/*
 * Builds release notes and known issues from properties in p2 installable-unit metadata instead of
 * from files. For each given unit, the metadata comes from its replacement in updatesMap if one
 * exists, else from the unit itself. Only metadata carrying the description property is read.
 * Known issues are parsed as a whole. Release notes are stored one property per version, and only
 * versions newer than the old unit's are parsed. Text without a category goes under "General".
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.P2_PROPERTY_DESCRIPTION;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.P2_PROPERTY_KNOWN_ISSUES;
import static com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesConstants.P2_PROPERTY_RELEASE_NOTES_VERSION_PREFIX;

import com.pelnelio.ide.internal.installer.core.Activator;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

/**
 * Takes a set of installable units and builds the release notes and
 * known issues models available in P2 metadata.
 */
public class P2ReleaseNotesReader extends BaseReleaseNotesReader {

	private static final String CATEGORY_GENERAL = "General";

	private Collection<IInstallableUnit> ius;
	// keys are "old" ius, values are "new" ius (with release notes metadata)
	private Map<IInstallableUnit, IInstallableUnit> updatesMap;

	public P2ReleaseNotesReader(Collection<IInstallableUnit> ius, Map<IInstallableUnit, IInstallableUnit> updatesMap, IProgressMonitor monitor) {
		this.ius = ius;
		this.updatesMap = updatesMap;
		gatherNotes();
	}

	protected void gatherNotes() {
		for (IInstallableUnit iu : ius) {
			// Without a replacement, old and new are the same unit, so only notes for versions
			// above the unit's own version are kept.
			IInstallableUnit newIu = updatesMap.get(iu);
			if (newIu == null) {
				// if we have no information about what was updated, 
				// use iu itself
				newIu = iu;
			}
			// The description property gates everything: a unit without it contributes no known
			// issues or notes, even if it has those properties.
			String updDesc = newIu.getProperty(P2_PROPERTY_DESCRIPTION, null);
			if (updDesc != null) {
				parseNotesFromMetadata(iu, newIu);
			}
		}
	}

	private void parseNotesFromMetadata(IInstallableUnit oldIu, IInstallableUnit newIu) {
		// -- known issues
		String knownIssuesStr = newIu.getProperty(P2_PROPERTY_KNOWN_ISSUES, null);
		if (knownIssuesStr != null) {
			ReleaseNotesParser parser = new ReleaseNotesParser(P2_PROPERTY_KNOWN_ISSUES,
					newIu.getId(), newIu.getProperty("org.eclipse.equinox.p2.name", null),
					newIu.getVersion().toString());
			parser.setNoCategoryTarget(CATEGORY_GENERAL);
			parser.parse(knownIssuesStr, knownIssues);
		}
		// -- release notes
		// sort version in reverse order
		Map<String, String> releaseNotesMap = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// Keys with a parseable version come first, newest first, and unparseable ones go
				// last. Ties fall back to reverse string order, so distinct keys never compare
				// equal and the TreeMap drops none. Example: suffixes 5.1.0, 5.0.2 and "bogus"
				// come out in that order.
				Version v1 = parseNoteVersion(o1);
				Version v2 = parseNoteVersion(o2);
				if (v1 == null || v2 == null) {
					if (v1 != v2) {
						return v1 == null ? 1 : -1;
					}
				} else {
					int c = v2.compareTo(v1);
					if (c != 0) {
						return c;
					}
				}
				return o2.compareTo(o1);
			}
		});
		for (Entry<String, String> entry : newIu.getProperties().entrySet()) {
			if (entry.getKey().startsWith(P2_PROPERTY_RELEASE_NOTES_VERSION_PREFIX)) {
				releaseNotesMap.put(entry.getKey(), entry.getValue());
			}
		}
		// keep only the first 3 segments of the old and new versions
		// so they compare against the release notes versions
		Version oldVersion = oldIu.getVersion();
		// Example: an old version of 1.2.3.qualifier becomes 1.2.3 before being compared with note
		// versions.
		if (oldVersion.getSegmentCount() > 3) {
			oldVersion = Version.createOSGi((Integer)oldVersion.getSegment(0), (Integer)oldVersion.getSegment(1), (Integer)oldVersion.getSegment(2));
		}
		Version newVersion = newIu.getVersion();
		if (newVersion.getSegmentCount() > 3) {
			newVersion = Version.createOSGi((Integer)newVersion.getSegment(0), (Integer)newVersion.getSegment(1), (Integer)newVersion.getSegment(2));
		}
		for (Entry<String, String> entry : releaseNotesMap.entrySet()) {
			// "com.pelnelio.studio.releaseNotes.version.5.1.0" gives "5.1.0".
			final String versionStr = entry.getKey().substring(P2_PROPERTY_RELEASE_NOTES_VERSION_PREFIX.length());
			Version noteVersion = null;
			try {
				noteVersion = Version.create(versionStr);
				// Only notes strictly newer than the old version are parsed. Example: with old
				// 5.0.0, note 5.1.0 is parsed, while 5.0.0 and 4.9.0 are skipped.
				if (noteVersion == null || noteVersion.compareTo(oldVersion) <= 0) {
					continue;
				}
			} catch(IllegalArgumentException e) {
				// An invalid version suffix is logged and that property is skipped; the rest
				// continue.
				Activator.reporter.logError("invalid version in " + versionStr + " for " + newIu, e);
				continue;
			}
			ReleaseNotesParser parser = new ReleaseNotesParser(entry.getKey(), newIu.getId(), newIu.getProperty("org.eclipse.equinox.p2.name", null), versionStr);
			parser.setNoCategoryTarget(CATEGORY_GENERAL);
			parser.parse(entry.getValue(), releaseNotes);
		}
	}

	/**
	 * Returning null for an unparseable suffix lets the comparator place those keys last instead
	 * of throwing.
	 */
	private static Version parseNoteVersion(String key) {
		try {
			return Version.create(key.substring(P2_PROPERTY_RELEASE_NOTES_VERSION_PREFIX.length()));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
