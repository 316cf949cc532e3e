/*
 * Version checks against a half-open range and against an API major version.
 */
package com.pelnelio.ide.internal.api.core;

import org.osgi.framework.Version;

public class VersionUtils {

	/**
	 * The range is [min, max): with min 1.0.0 and max 2.0.0, 1.5.0 passes and 2.0.0 fails. A null
	 * bound leaves that side open.
	 */
	public static boolean isVersionWithin(Version version, Version minVersion,
			Version maxVersion) {

		if (minVersion == null && maxVersion == null) {
			return true;
		}
		if (minVersion == null) {
			if (version.compareTo(maxVersion) < 0) {
				return true;
			}
			return false;
		}
		if (maxVersion == null) {
			if (version.compareTo(minVersion) >= 0) {
				return true;
			}
			return false;
		}

		if (version == null) {
			return true;
		}

		if ((minVersion != null) && (maxVersion != null)
				&& (version.compareTo(minVersion) >= 0)
				&& (version.compareTo(maxVersion) < 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the major parts are compared, so 2.1.0 matches API 2.9.0 but 3.0.0 does not. A null API
	 * version accepts anything.
	 */
	public static boolean isVersionApiCompatible(Version version, Version apiVersion) {

		if (apiVersion == null) {
			return true;
		}
		
		if (version == null) {
			return false;
		}

		if (version.getMajor() == apiVersion.getMajor()) {
			return true;
		}

		return false;
	}
}
