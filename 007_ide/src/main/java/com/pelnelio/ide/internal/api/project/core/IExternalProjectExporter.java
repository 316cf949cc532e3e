package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * exportContents writes to disk; createExportContents returns the same kind of content as a
 * string. ExportProjectDescriptor appends getFileExtension to the project name.
 */
public interface IExternalProjectExporter {

	/**
	 * Returns the file extension of the project.
	 * @return a string representing the project file, which
	 * may only be a file extension.
	 */
	String getFileExtension();
	
	/**
	 * Exports and writes the export-project's synthesized contents to disk.
	 */
	void exportContents(IExportProjectDescriptor p, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Exports and returns the export-project's synthesized contents.
	 */
	String createExportContents(IExportProjectDescriptor p, IProgressMonitor monitor) throws CoreException;
}
