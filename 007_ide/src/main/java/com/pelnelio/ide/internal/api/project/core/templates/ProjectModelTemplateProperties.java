/*
 * Holds the property scope name for project-model templates; cannot be instantiated.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

public class ProjectModelTemplateProperties {
	public final static String PROPERTY_SCOPE = "projectModelTemplate";
	
	private ProjectModelTemplateProperties() {
		
	}
}
