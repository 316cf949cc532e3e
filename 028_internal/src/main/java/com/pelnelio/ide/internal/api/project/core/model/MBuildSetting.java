/*
 * Compatibility-selectable build setting that adds a language compatibility string.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MBuildSetting extends MSelectable {
	String getLanguageCompatibility();

	void setLanguageCompatibility(String value);
}
