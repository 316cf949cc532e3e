/*
 * Selectable module identified by an id, with a pdm flag, that keeps its customizations in a
 * feature map group and exposes add, remove and get methods for them.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import java.util.Collection;

import org.eclipse.emf.ecore.util.FeatureMap;

public interface MModule extends MSelectable {
	String getId();

	void setId(String value);

	FeatureMap getCustomizationsGroup();

	boolean isPdm();

	void setPdm(boolean value);

	void addCustomization(MCustomization customization);

	boolean removeCustomization(MCustomization customization);

	Collection<MCustomization> getCustomizations();
}
