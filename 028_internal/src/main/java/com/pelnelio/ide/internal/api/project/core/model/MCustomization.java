/*
 * Compatibility-selectable customization matched by a pattern string, and the base of inclusions
 * and exclusions.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MCustomization extends MSelectable {
	String getPattern();

	void setPattern(String value);
}
