/*
 * Customization that pairs its pattern with a replacement string.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MInclusion extends MCustomization {
	public String getReplacement();

	public void setReplacement(String value);
}
