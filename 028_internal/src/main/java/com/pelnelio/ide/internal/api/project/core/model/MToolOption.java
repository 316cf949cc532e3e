/*
 * Option value for a tool, keyed by tool id and option id, with a separate list of single item
 * values.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;

public interface MToolOption extends MBuildSetting {
	String getToolId();

	void setToolId(String value);

	String getOptionId();

	void setOptionId(String value);

	String getValue();

	void setValue(String value);

	EList<MToolListOption> getToolListOptions();
}
