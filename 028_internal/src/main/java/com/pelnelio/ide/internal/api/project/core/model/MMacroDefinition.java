package com.pelnelio.ide.internal.api.project.core.model;

/**
 * A named macro. The value getter is getValue_2, while the setter is setValue.
 */
public interface MMacroDefinition extends MBuildSetting {
	String getName();

	void setName(String value);

	String getValue_2();

	void setValue(String value);
}
