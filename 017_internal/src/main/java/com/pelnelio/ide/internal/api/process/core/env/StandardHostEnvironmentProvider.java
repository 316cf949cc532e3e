package com.pelnelio.ide.internal.api.process.core.env;

import com.pelnelio.ide.internal.api.core.HostUtils;

import java.util.Properties;

/**
 * The standard process environment to be utilized for a plug-in.
 */
public class StandardHostEnvironmentProvider implements IStandardEnvironmentProvider {
	/**
	 * Static, so all instances share the cache, and a flush on any instance clears it for all.
	 */
	private static Properties standardEnv;

	@Override
	public Properties getRawEnvironment() {
		if (standardEnv == null) {
			standardEnv = new Properties();
			standardEnv.putAll(System.getenv());
			if (HostUtils.isWindows()) {
				// Properties keys are case-sensitive, so Windows "Path" is also copied to "PATH".
				String path = standardEnv.getProperty("Path");
				if (path != null)
					standardEnv.put("PATH", path);
			}
		}
		return standardEnv;
	}

	@Override
	public void flushRawEnvironment() {
		standardEnv = null;
	}

}
