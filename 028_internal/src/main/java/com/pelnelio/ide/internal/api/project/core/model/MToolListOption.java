package com.pelnelio.ide.internal.api.project.core.model;

/**
 * A single list item of a tool option. The getter is getValue_2, while the setter is setValue.
 */
public interface MToolListOption extends MBuildSetting {
	String getValue_2();

	void setValue(String value);
}
