package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.manager.IDynamicDescriptionProvider;

import java.net.URI;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The descriptor for project model based templates.
 * See IProjectModelTemplate for details on settings this descriptor
 * up to be self-consistent.
 */
@ScriptReferenced
public interface IProjectModelTemplateDescriptor extends ITemplateDescriptor, IWriteableDescriptor {
	/**
	 * A containing file for the "abstract" project model file. If an actual 
	 * file is associated with this template, then the project file of this URI 
	 * corresponds to an MProject object that was in the active ResourceSet 
	 * associated with this project.
	 * <p>
	 * See the getResourceSet for details on what this ResourceSet is.
	 */
	public URI getProjectModelURI();
	
	/**
	 * Sets a URI that this IProjectModelTemplateDescriptor is associated with a 
	 * source model. The project is accessible, if it can be read, from
	 * {@link #getResourceSet()}.
	 */
	public void setProjectModelURI(URI modelUri);

	/**
	 * There is one project file URI per IDE, matching the PROJECT_FILE_URI_* property keys in
	 * TemplateProperties.
	 */
	public URI getProjectFileURI(TemplateProperties.SupportedIDEs ide);

	/**
	 * Stores the URI for a single IDE. For example, a Keil project file belongs under the Keil
	 * entry, not the Simplicity one.
	 */
	public void setProjectFileURI(TemplateProperties.SupportedIDEs ide, URI projectFileURI);

	/** The resources associated with this project. */
	public ResourceSet getResourceSet();

	/** Sets a dynamic description provider for this descriptor to allow re-calculation of properties. */
	public void setDescriptionProvider(IDynamicDescriptionProvider descriptionProvider);
}
