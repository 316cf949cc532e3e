/*
 * Concrete template descriptor. The no-argument constructor tags it with the project-model
 * namespace, and the other wraps an existing model descriptor. getCategory returns the category
 * property, as the inherited method does.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.model.ProjectModelTemplateProvider;

/** The data object for constructing MProject based models on the file system. */
@ScriptReferenced
public class TemplateDescriptor extends BaseTemplateDescriptor {
	public TemplateDescriptor() {
		super(ProjectModelTemplateProvider.PROJECT_MODEL_NAMESPACE);
	}
	
	public TemplateDescriptor(MDescriptor desc) {
		super(desc);
	}
	
	@Override
	public String getCategory() {
		return (String)getProperty(TemplateProperties.CATEGORY);
	}
}
