/*
 * Include directory URI as a build setting, with a flag for user paths.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MIncludePath extends MBuildSetting {
	String getUri();

	void setUri(String value);

	boolean isUser();

	void setUser(boolean value);
}
