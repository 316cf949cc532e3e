package com.pelnelio.ide.internal.api.project.core.model;

/**
 * A named macro with a value.
 */
public interface MMacroDefinition extends MBuildSetting {
	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);
}
