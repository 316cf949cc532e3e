package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.sdk.core.Activator;

import java.io.File;

import org.osgi.framework.Version;

public class SDKUtils {

	private SDKUtils() {
	}

	/**
	 * When project developers create dev mode SDK's, they are required to place them in a directory named in the form 'v#' where the '#' portion will be parsed as the major version. The SDK detector
	 * and descriptor may utilize this if a 'version' property is not already defined.
	 * 
	 * @param sdkLoc
	 *            the location to parse
	 * @return a version representing this location
	 * @see #getDeveloperVersion(File)
	 */
	public static Version detectVersionFromDir(File sdkLoc) {
		// For example, a directory named "v3" gives 3.0.0 with the path hash as qualifier; "v3a"
		// or "x3" gives the 0.0.1 developer version.
		String name = sdkLoc.getName();
		Version version = getDeveloperVersion(sdkLoc); // default

		try {
			if (name.matches("v(\\d){1,}")) {
				// A digit run too large for an int throws NumberFormatException; it is logged, and
				// the 0.0.1 default is kept.
				Integer version_num = Integer.parseInt(name.substring(1));
				version = new Version(version_num, 0, 0, formatPathForQualifier(sdkLoc));
			}
		} catch (Exception e) {
			Activator.reporter.logError("Failed to get version from directory", e);
		}

		return version;
	}

	/**
	 * Returns true if the given SDK is tagged as a dev mode SDK.
	 * 
	 * @return true if in dev mode, false otherwise
	 */
	public static boolean isDeveloperSDK(IVersionedDescriptor desc) {
		// A null location gives a null qualifier; only major, minor and micro are compared, so any
		// qualifier matches.
		Version baseDevVersion = getDeveloperVersion(null);
		Version sdkVersion = desc.getVersion();

		if (ObjectUtils.equals(baseDevVersion.getMajor(), sdkVersion.getMajor()) &&
				ObjectUtils.equals(baseDevVersion.getMinor(), sdkVersion.getMinor()) &&
				ObjectUtils.equals(baseDevVersion.getMicro(), sdkVersion.getMicro())) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a version where the major, minor, and micro RISE SDK number do not apply. This is not required to be used in developer mode SDK's. See: {@link #detectVersionFromDir(File)}
	 * 
	 * @return a version to tag SDK's as developer mode
	 */
	public static Version getDeveloperVersion(File sdkLoc) {
		// 0.0.1 is the marker version that isDeveloperSDK checks for.
		return new Version(0, 0, 1, formatPathForQualifier(sdkLoc));
	}

	/**
	 * Formats qualifiers for paths, returning null when path is null.
	 * 
	 * @param sdkLoc
	 *            the loc to format into a qualifier
	 * @return formatted qualifier for a loc
	 */
	public static String formatPathForQualifier(File sdkLoc) {
		if (sdkLoc == null)
			return null;
		// The qualifier is the File's hash code in decimal, so equal File objects give the same
		// qualifier.
		return String.valueOf(sdkLoc.hashCode());
	}
}
