/*
 * Converted option linked back to generic options, with a mapping status and a link to an imported
 * specific option.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;

public interface MSpecificOption extends MConvertedOption {
	EList<MGenericOption> getGenericMappings();

	EMappingStatus getMappingStatus();

	void setMappingStatus(EMappingStatus value);

	MSpecificOption getImportedOption();

	void setImportedOption(MSpecificOption value);
}
