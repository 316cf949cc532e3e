/*
 * Looks up registered project types and external project types by name, lists all of each, and
 * gives direct access to three particular types.
 */
package com.pelnelio.ide.internal.api.project.core;

public interface IProjectTypeRegistry {

	IProjectType findProjectType(String name);
	IProjectType[] getAllProjectTypes();

	IExternalProjectType findExternalProjectType(String extName);
	IExternalProjectType[] getAllExternalProjectTypes();
	
	IExternalProjectType getSlsExistingProjectType();
	IExternalProjectType getSlsProjProjectType();
	IProjectType getCDTMbsProjectType();
}
