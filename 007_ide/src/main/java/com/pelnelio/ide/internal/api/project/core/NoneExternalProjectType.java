/*
 * Describes an external project type that is never shown in import or export choices. Each getter
 * hands out a new no-op importer or exporter instance on every call.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IWriteableDescribable;
import com.pelnelio.ide.internal.api.core.BaseExtensionDescribable;

/**
 * "None" implementation of {@link IExternalProjectType}
 *
 */
public class NoneExternalProjectType extends BaseExtensionDescribable implements IExternalProjectType, IWriteableDescribable {

	@Override
	public IExternalProjectImporter getImportProjectType() {
		return new NoneExternalProjectImporter();
	}

	@Override
	public boolean shouldShowImporter() {
		return false;
	}
	
	@Override
	public boolean shouldShowExporter() {
		return false;
	}
	
	@Override
	public IExternalProjectExporter getExportProjectType() {
		return new NoneExternalProjectExporter();
	}
}
