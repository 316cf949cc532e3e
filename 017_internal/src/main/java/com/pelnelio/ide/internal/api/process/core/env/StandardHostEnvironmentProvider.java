/*
 * Builds the host process environment once from System.getenv and caches it in a static field
 * shared by all instances until flushRawEnvironment clears it.
 */
package com.pelnelio.ide.internal.api.process.core.env;

import com.pelnelio.ide.internal.api.core.HostUtils;

import java.util.Properties;

/**
 * The standard process environment to be utilized for a plug-in.
 */
public class StandardHostEnvironmentProvider implements IStandardEnvironmentProvider {
	private static volatile Properties standardEnv;

	@Override
	public Properties getRawEnvironment() {
		Properties env = standardEnv;
		if (env == null) {
			env = new Properties();
			env.putAll(System.getenv());
			if (HostUtils.isWindows()) {
				// Properties lookups are case-sensitive, so on Windows the 'Path' value is also
				// stored under 'PATH'.
				String path = env.getProperty("Path");
				if (path != null)
					env.put("PATH", path);
			}
			standardEnv = env;
		}
		return env;
	}

	@Override
	public void flushRawEnvironment() {
		standardEnv = null;
	}

}
