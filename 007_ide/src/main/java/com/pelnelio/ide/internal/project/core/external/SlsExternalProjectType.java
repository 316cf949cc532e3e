package com.pelnelio.ide.internal.project.core.external;

import com.pelnelio.ide.internal.api.core.BaseExtensionDescribable;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectExporter;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.NoneExternalProjectExporter;

/**
 * Existing Studio projects: a folder with a .project file and the project's build settings. It
 * also turns a project in the workspace into its project model. It has no exporter of its own.
 */
public class SlsExternalProjectType extends BaseExtensionDescribable implements IExternalProjectType {

	private final IExternalProjectImporter importer = new SlsProjectImporter();

	@Override
	public boolean shouldShowExporter() {
		return false;
	}

	@Override
	public IExternalProjectExporter getExportProjectType() {
		return new NoneExternalProjectExporter();
	}

	@Override
	public boolean shouldShowImporter() {
		return true;
	}

	@Override
	public IExternalProjectImporter getImportProjectType() {
		return importer;
	}
}
