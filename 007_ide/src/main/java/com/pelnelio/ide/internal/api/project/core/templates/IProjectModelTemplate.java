package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.MProject;

import org.eclipse.core.runtime.CoreException;

/**
 * A template definition based on the EMF object model. This is a subtype of
 * ITemplate that allows the user of this template to lookup the MProject directly.
 */
public interface IProjectModelTemplate extends ITemplate {
	
	/** Returns the MProject bound to this template from its
	 * #getProjectModelTemplateDescriptor().
	 * @throws CoreException if no MProject can be found, or there is some other parsing or
	 * runtime issue in parsing the EMF model.
	 */
	public MProject getMProject() throws CoreException ;
	/**
	 * Counterpart to getMProject. It binds the MProject that this template works from.
	 */
	public void setMProject(MProject mProject);
	
	/** Returns an instance of a project model, with defaults, suitable for this template.
	 * Project models do not have file creation semantics, they are the definition
	 * of what an Eclipse CDT project file configuration is.
	 * This method does the work for you to be able to create or modify a project
	 * model with sensible defaults for a normal Simplicity IDE project.
	 */
	public IProjectModel getProjectModel(ITemplateContext context) throws CoreException ;

	
	/** Return the properties for this model based template, described as
	 * properties that correspond to properties described by ITemplates.
	 */
	public IProjectModelTemplateDescriptor getProjectModelTemplateDescriptor();
}
