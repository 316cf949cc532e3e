package com.pelnelio.ide.internal.api.process.core.env;

import java.util.Properties;

/**
 * The standard process environment to be utilized for a plug-in's process executions.
 */
public interface IStandardEnvironmentProvider {

	/**
	 * Returns a standard process environment for me as a raw set of key/value pairs.
	 */
	public Properties getRawEnvironment();

	/**
	 * Forces regeneration of the environment upon the next call to {@link #getRawEnvironment()}.
	 */
	public void flushRawEnvironment();
}
