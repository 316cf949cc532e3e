package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.ITypedAdaptable;

/**
 * Represents information about an external project type that is managed by SLS tooling.
 * This interface contains information that is not specific to an a single external project type.
 */
public interface IExternalProjectType extends IDescribable, ITypedAdaptable {
	/**
	 * @return true if the external project type specifies and exporter; otherwise, false.
	 */
	boolean shouldShowExporter();
	
	/**
	 * @return the object for exporting an external project type or null if the external project type does not specify an exporter.
	 */
	IExternalProjectExporter getExportProjectType();
	
	/**
	 * @return true if the external project type specifies an importer; otherwise, false.
	 */
	boolean shouldShowImporter();
	
	/**
	 * @return the object for importing an external project type or null if the external project type does not specify an importer.
	 */
	IExternalProjectImporter getImportProjectType();
}
