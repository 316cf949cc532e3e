/*
 * Library search directory given by URI, as a build setting.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MLibraryPath extends MBuildSetting {
	String getUri();

	void setUri(String value);
}
