/*
 * Describes a project export: the external project type whose exporter is used, the project model
 * being exported, and the target path from which the exported file is derived. It also holds kit,
 * part, SDK and toolchain ids.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public interface IExportProjectDescriptor extends IWriteableDescriptor {
	
	IExternalProjectType getExtProjectType();
	
	void setExtProjectType(IExternalProjectType extProjectType);
	
	IProjectModel getProjectModel();
	
	void setProjectModel(IProjectModel model);
	
	/**
	 * Derived from the export path, with no matching setter.
	 */
	File getExportedFile();
	
	void setExportPath(IPath exportPath);

	String getKitId();

	void setKitId(String kitId);

	String getPartId();

	void setPartId(String partid);

	String getSdkId();

	void setSdkId(String sdkId);

	String getToolchainId();

	void setToolchainId(String toolchainId);
}
