/*
 * Version-aware compatibility check. qualifierMatches first accepts anything the base adapter
 * accepts. It then parses the compared qualifier as an OSGi version and tests it against the other
 * qualifier, which is either a single version or a bracketed range whose bounds are split at the
 * first hyphen. The word MINE stands for the other descriptor's version. Malformed versions are
 * logged and treated as matching rather than failing.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IVersionable;
import com.pelnelio.ide.internal.core.Activator;

import org.osgi.framework.Version;

/**
 * Allows matching a version
 * Supports qualifiers of the following format:
 * <ul>
 * <li>Exact version match: e.g "1.2.3"
 * <li>Range match: e.g. "[1.2.3-2.0.0)"
 * </ul>
 */
public class BaseVersionedDescriptorCompatibilityAdapter<Descriptor extends IDescriptor> extends BaseDescriptorCompatibilityAdapter<Descriptor> {

	public BaseVersionedDescriptorCompatibilityAdapter(Class<? extends IDescriptor> descIntfClass) {
		super(descIntfClass);
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter#qualifierMatches(java.lang.String, java.lang.String, com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public <T extends IDescriptor> boolean qualifierMatches(String cmpQualifier, String otherQualifier, T otherDesc) {
		if (super.qualifierMatches(cmpQualifier, otherQualifier, otherDesc))
			return true;

		Version cmpVersion;
		try {
			cmpVersion = new Version(cmpQualifier);
		} catch (IllegalArgumentException e) {
			// shouldn't allow to get past here - but we do not want to fail
			Activator.reporter.logWarning("invalid qualifier/version in: " + cmpQualifier, e);
			return true;
		}
		
		// otherVersion is null when otherDesc has no version; a "MINE" lower bound then matches nothing.
		Version otherVersion = (otherDesc instanceof IVersionable ? ((IVersionable) otherDesc).getVersion() : null);
		
		try {
			int idx = -1;
			// Only a qualifier opening with [ or ( is treated as a range.
			if (otherQualifier.startsWith("[") || otherQualifier.startsWith("("))
				idx = otherQualifier.indexOf('-');
			if (idx >= 0) {
				boolean minInclusive = otherQualifier.charAt(0) == '[';
				boolean maxInclusive = otherQualifier.charAt(otherQualifier.length() - 1) == ']';
				otherQualifier = otherQualifier.substring(1, otherQualifier.length() - 1);
				// Shifts the hyphen index left because the opening bracket was stripped; e.g.
				// "[1.2.3-2.0.0)" becomes "1.2.3-2.0.0" with the hyphen at 5.
				idx--;
	
				Version minVersion = new Version(0, 0, 0);
				Version maxVersion = new Version(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
				// An empty lower bound, as in "[-2.0.0)", keeps the minimum at 0.0.0.
				if (idx > 0) {
					String vs = otherQualifier.substring(0, idx);
					if (vs.equals("MINE") && otherVersion == null)
						return false;
					else if (vs.equals("MINE"))
						minVersion = otherVersion;
					else
						minVersion = new Version(vs);
				}
				// An empty upper bound, as in "[1.0-]", keeps every segment at Integer.MAX_VALUE.
				if (idx < otherQualifier.length() - 1) {
					String vs = otherQualifier.substring(idx + 1);
					if (vs.equals("MINE"))
						maxVersion = (otherVersion != null ? otherVersion : Version.emptyVersion);
					else
						maxVersion = new Version(vs);
				}
				int maxCmp = cmpVersion.compareTo(maxVersion);
				int minCmp = minVersion.compareTo(cmpVersion);
				// With "[1.2.3-2.0.0)", version 2.0.0 gives maxCmp 0, which the exclusive upper
				// bound rejects; 1.2.3 gives minCmp 0, which the inclusive lower bound accepts.
				if ((minInclusive ? minCmp > 0 : minCmp >= 0)
						|| (maxInclusive ? maxCmp > 0 : maxCmp >= 0))
					return false;
				else
					return true;
			}
	
			// Without a range, MINE compares against the other descriptor's version, and that
			// never matches when the version is null.
			Version vers = otherQualifier.equals("MINE") ? otherVersion : new Version(otherQualifier);
			return cmpVersion.equals(vers);
		} catch (Exception e) {
			Activator.reporter.logWarning("invalid qualifier/version range in: " + otherQualifier, e);
			// Any parse error in the range, such as a non-numeric bound, is logged and counted as
			// a match.
			return true;
		}
	}	

}
