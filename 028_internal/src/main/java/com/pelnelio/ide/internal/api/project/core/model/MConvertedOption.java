package com.pelnelio.ide.internal.api.project.core.model;

import com.pelnelio.ide.core.IProperty;

import org.eclipse.emf.ecore.EObject;

/**
 * An option value tied to a tool id and an option id, with a status.
 */
public interface MConvertedOption extends EObject {
	String getToolId();

	void setToolId(String value);

	String getOptionId();

	void setOptionId(String value);

	Object getValue();

	void setValue(Object value);

	EValueStatus getValueStatus();

	void setValueStatus(EValueStatus value);

	void updateFrom(IProperty property, Object value);
}
