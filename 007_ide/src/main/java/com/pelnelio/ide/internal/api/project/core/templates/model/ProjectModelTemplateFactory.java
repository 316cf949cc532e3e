/*
 * A singleton that creates project model template descriptors and templates. Descriptors built
 * without an MDescriptor always get the provider's namespace prefix. A template takes its
 * providing bundle id from its descriptor.
 */
package com.pelnelio.ide.internal.api.project.core.templates.model;

import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.manager.IDynamicDescriptionProvider;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplateDescriptor;

import org.eclipse.core.runtime.CoreException;

/**
 * Factory for project model templates and their descriptors.
 */
public class ProjectModelTemplateFactory {
	/**
	 * The singleton instance of the factory.
	 */
	public final static ProjectModelTemplateFactory INSTANCE = new ProjectModelTemplateFactory();

	/**
	 * Creates an instance of the factory.
	 */
	private ProjectModelTemplateFactory() {
	}

	/**
	 * With a null provider, the descriptor marks its description as already fetched, so
	 * getDescription never calls a provider.
	 */
	public IProjectModelTemplateDescriptor createProjectModelTemplateDescriptor() {
		return new ProjectModelTemplateDescriptor(null, ProjectModelTemplateProvider.PROJECT_MODEL_NAMESPACE);
	}

	public IProjectModelTemplateDescriptor createProjectModelTemplateDescriptor(IDynamicDescriptionProvider descrProvider) {
		return new ProjectModelTemplateDescriptor(descrProvider, ProjectModelTemplateProvider.PROJECT_MODEL_NAMESPACE);
	}

	public IProjectModelTemplateDescriptor createProjectModelTemplateDescriptor(MDescriptor mdesc) {
		return new ProjectModelTemplateDescriptor(mdesc);
	}

	/**
	 * desc must also implement IDescriptorInternal, or the cast throws ClassCastException.
	 */
	public IProjectModelTemplate createProjectModelTemplate(IProjectModelTemplateDescriptor desc) throws CoreException {
		return new ProjectModelTemplate(desc, ((IDescriptorInternal)desc).getProvidingBundleId()); 
	}
}
