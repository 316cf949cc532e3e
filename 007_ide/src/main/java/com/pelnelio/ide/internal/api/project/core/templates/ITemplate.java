package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** An ITemplate represents the behaviors required throughout the lifecycle of a 
 * template.
 */
public interface ITemplate extends IDescriptorEntity<ITemplateDescriptor> {
	/** The default context key used to store the template context in a general context. */
	public final static String CONTEXT_KEY = "templateContext";

	/** Get the default name for the project based on this template.
	 * Its format is specific to the type of template.
	 */
	public String getDefaultName();
	
	/**
	 * Execute template processes. This includes all the application and expansion
	 * of processes to the specified context. Resources should be expanded in the
	 * context's importPlan by the attached processes. 
	 */
	public void executeTemplateProcesses(ITemplateContext context, IProgressMonitor monitor) throws CoreException;
}
