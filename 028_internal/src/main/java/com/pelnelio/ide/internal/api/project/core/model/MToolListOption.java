package com.pelnelio.ide.internal.api.project.core.model;

/**
 * A single list item of a tool option.
 */
public interface MToolListOption extends MBuildSetting {
	String getValue();

	void setValue(String value);
}
