package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.project.core.importer.IProjectReport;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingRegistry;

import java.io.File;
import java.util.Collection;

/**
 * Adds import details to a new-project descriptor. The input name and location describe the
 * external source project, not the project being created.
 */
public interface IImportProjectDescriptor extends INewProjectDescriptor {

	IExternalProjectType getExternalProjectType();

	void setExternalProjectType(IExternalProjectType selectedExtProjectType);
	
	void setImportProjectRecord(ImportProjectRecord importProjectRecord);

	ImportProjectRecord getImportProjectRecord();
	
	/**
	 * Returns the project name of the source (i.e external) project.
	 * Note: It does not return the name of the newly created project during the import operation.
	 */
	String getInputProjectName();

	void setInputProjectName(String importProjectName);

	File getInputLocation();

	void setInputLocation(File importLocation);

	void setRecreateConfigurations(boolean recreateConfigurations);
	
	boolean isRecreateConfigurations();
	
	void setSimplify(boolean fullSimplification);
	
	boolean isSimplify();

	Collection<IOptionMappingRegistry<?, ?, ?>> getOptionMappingRegistries();

	String convertPath(String path);
	
	IProjectReport getReport(); 
	
	MProject getProjectModel();
	
	void setProjectModel(MProject project);
}
