/*
 * Offers .slsproj import and export, with both flagged to be shown. The importer and exporter are
 * made once per instance when it is built, and the getters hand back those same objects on every
 * call, so any state they keep lasts as long as this type.
 */
package com.pelnelio.ide.internal.project.core.external;

import com.pelnelio.ide.internal.api.core.BaseExtensionDescribable;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectExporter;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;

/**
 * Projects described by a .slsproj project model file: imported from and exported to such files.
 */
public class SlsProjExternalProjectType extends BaseExtensionDescribable implements IExternalProjectType {

	private final IExternalProjectImporter importer = new SlsProjImporter();
	private final IExternalProjectExporter exporter = new SlsProjExporter();

	@Override
	public boolean shouldShowExporter() {
		return true;
	}

	@Override
	public IExternalProjectExporter getExportProjectType() {
		return exporter;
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
