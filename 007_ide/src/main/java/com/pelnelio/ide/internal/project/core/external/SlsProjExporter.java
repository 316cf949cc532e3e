/*
 * exportContents writes the result to the descriptor's exported file, and createExportContents
 * returns the same content as a string. Both first run applyOverrides on the descriptor's model,
 * then hand the model to a new ExportSLSProjectModelEngine.
 */
package com.pelnelio.ide.internal.project.core.external;

import com.pelnelio.ide.internal.api.project.core.IExportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectExporter;
import com.pelnelio.ide.internal.api.project.core.engine.ExportSLSProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.MProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes a project's model as a .slsproj file. Part, SDK and toolchain given in the export
 * descriptor replace the model's compatibilities; so does a kit other than the none kit.
 */
public class SlsProjExporter implements IExternalProjectExporter {

	@Override
	public String getFileExtension() {
		return "slsproj"; //$NON-NLS-1$
	}

	@Override
	public void exportContents(IExportProjectDescriptor p, IProgressMonitor monitor) throws CoreException {
		new ExportSLSProjectModelEngine().exportProject(p.getExportedFile(), applyOverrides(p));
	}

	@Override
	public String createExportContents(IExportProjectDescriptor p, IProgressMonitor monitor) throws CoreException {
		return new ExportSLSProjectModelEngine().convertProjectToString(applyOverrides(p));
	}

	/**
	 * Sets the overrides on the MProject of the descriptor's model and returns that same model. A
	 * part, SDK or toolchain id given as null leaves the model's value as it was.
	 */
	private IProjectModel applyOverrides(IExportProjectDescriptor p) {
		IProjectModel model = p.getProjectModel();
		MProject mproject = model.getModel();
		if (p.getPartId() != null) {
			mproject.setPartCompatibility(p.getPartId());
		}
		// The kit id is compared with the none kit id rather than checked for null, so a null kit
		// id is also passed to setKitCompatibility.
		if (!"com.pelnelio.ide.kit.none".equals(p.getKitId())) { //$NON-NLS-1$
			mproject.setKitCompatibility(p.getKitId());
		}
		if (p.getSdkId() != null) {
			mproject.setSdkCompatibility(p.getSdkId());
		}
		if (p.getToolchainId() != null) {
			mproject.setToolchainCompatibility(p.getToolchainId());
		}
		return model;
	}
}
