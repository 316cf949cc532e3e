/*
 * Library to link, given by URI and name, as a build setting.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MLibraryFile extends MBuildSetting {
	String getUri();

	void setUri(String value);

	String getName();

	void setName(String name);
}
