/*
 * Supplies the template entity for a descriptor to the map-based base provider. Only
 * ProjectModelTemplateDescriptor instances become ProjectModelTemplate objects; any other
 * descriptor class is rejected with a CoreException.
 */
package com.pelnelio.ide.internal.api.project.core.templates.model;

import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.manager.BaseMapEntityProvider;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateProvider;
import com.pelnelio.ide.internal.project.core.Activator;

import org.eclipse.core.runtime.CoreException;

/**
 * Handles resolving IProjectModelTemplateDescriptor to templates.
 */
public class ProjectModelTemplateProvider extends BaseMapEntityProvider<ITemplateDescriptor, ITemplate> implements ITemplateProvider {

	/** All namespaces handled by this provider have this as a prefix. */
	public static String PROJECT_MODEL_NAMESPACE = "com.pelnelio.ide.project.core.templates.model.";

	@Override
	protected IProjectModelTemplate createEntity(ITemplateDescriptor desc, String providingBundleId) throws CoreException {
		// Any other descriptor type is reported as a CoreException.
		if (!(desc instanceof ProjectModelTemplateDescriptor))
			throw Activator.reporter.newCoreException("not a project model template descriptor: " + desc);
		// The bundle id passed on is read from the descriptor itself, which must implement
		// IDescriptorInternal.
		return new ProjectModelTemplate(desc, ((IDescriptorInternal)desc).getProvidingBundleId());
	}

}
