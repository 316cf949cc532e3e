/*
 * Customization subtype for exclusions, with no members beyond pattern and compatibility.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MExclusion extends MCustomization {
}
