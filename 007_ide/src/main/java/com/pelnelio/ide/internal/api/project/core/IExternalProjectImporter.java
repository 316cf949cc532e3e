package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.project.core.model.MProject;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Each implementation finds importable projects, summarizes them for an import mode, and then
 * builds an in-memory MProject. findProjects may return null instead of an empty array, and
 * createImportModel may return null, so callers must check both.
 */
public interface IExternalProjectImporter {

	/**
	 * Returns the import project type associated with this import project
	 * to indicate the ability to import this particular project type. Note this
	 * might not necessarily be the actual project type that it represents. 
	 */
	String getSuperExternalProjectTypeId();
	
	/**
	 * Returns an array of project record which were found to be importable
	 * 
	 * @param directory the directory that will be used to search for project files
	 * @return an array of importable project records or null if none were found.
	 */
	ImportProjectRecord[] findProjects(File directory);
	
	/**
	 * Returns a summary of the projects that are about to be imported.
	 * 
	 * @param importMode the mode of the import operation.
	 * @return a status summarizing the projects that will be imported.
	 */
	IStatus getImportMessage(ImportMode importMode);
	
	/**
	 * Synthesizes an in-memory project model to be used for creating a project.
	 * 
	 * @param d the import description that contains project meta-data, such as the SDK, part, toolchain, etc.
	 * @param monitor a progress monitor; otherwise, use Job.getJobManager().createProgressGroup()
	 * @return the synthesized in-memory project model or null if the synthesized in-memory project model cannot be created.
	 */
	MProject createImportModel(IImportProjectDescriptor d, IProgressMonitor monitor) throws CoreException;
}
