package com.pelnelio.ide.internal.api.project.core.templates.model;

import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.IDynamicDescriptionProvider;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelResourceFactoryImpl;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The descriptor for a template that is defined by a project model.
 */
public class ProjectModelTemplateDescriptor extends BaseTemplateDescriptor implements IProjectModelTemplateDescriptor {

	/** The resource set */
	private ResourceSet resourceSet;

	/**
	 * The dynamic description provider.  As description may just be a placeholder, custom templates may need to set the description at runtime. 
	 */
	private IDynamicDescriptionProvider descrProvider;

	/**
	 * Track if the description has already been fetched from the dynamic description provider, so the provider is asked only once.
	 */
	private boolean fetchedDescription;

	/**
	 * Creates a descriptor without a dynamic description provider.
	 * 
	 * @param namespace the namespace
	 */
	public ProjectModelTemplateDescriptor(String namespace) {
		super(namespace);
		createResourceSet();
		// no dynamic descriptions
		fetchedDescription = true;
	}

	/**
	 * A null provider marks the description as already fetched, so getDescription never calls a
	 * provider.
	 */
	public ProjectModelTemplateDescriptor(IDynamicDescriptionProvider descrProvider, String namespace) {
		super(namespace);
		createResourceSet();
		this.descrProvider = descrProvider;
		if (descrProvider == null)
			// no dynamic descriptions
			fetchedDescription = true;
	}

	public ProjectModelTemplateDescriptor(MDescriptor desc) {
		super(desc);
		createResourceSet();
		// no dynamic descriptions
		fetchedDescription = true;
	}

	private void createResourceSet() {
		// Each descriptor owns its own resource set; the template loads the model into it and
		// reads back every resource.
		resourceSet = new ResourceSetImpl();

		// The null key makes the project model package the one used for documents without a
		// namespace.
		resourceSet.getPackageRegistry().put(null, ProjectModelPackage.eINSTANCE);
		// make sure the load is consistent
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new ProjectModelResourceFactoryImpl());
	}

	@Override
	public String getId() {
		// Same id rule as the template: namespace followed by name.
		return getNamespace() + super.getName();
	}

	@Override
	public String getDescription() {
		// support programmatic assignment
		Boolean isSuppressed = null;
		// in order to support dynamic descriptors we need to trigger the embedded listener
		synchronized (this) {
			// The provider is asked at most once, even if it returns null, because the flag is set
			// under the lock before the call. Listener suppression is lifted while the description
			// is set and restored after the lock is released.
			if (!fetchedDescription) {
				fetchedDescription = true;
				String dynDescr = descrProvider.createDescription(this);
				if (dynDescr != null) {
					if (listeners != null)
						isSuppressed = listeners.setSuppressed(false);
					setDescription(dynDescr);
				}
			}
		}
		if (isSuppressed != null)
			listeners.setSuppressed(isSuppressed);
		return super.getDescription();
	}

	@Override
	protected String getDefaultPropertyScope() {
		return "projectModelTemplate";
	}

	@Override
	public URI getProjectModelURI() {
		return getProjectFileURI(TemplateProperties.SupportedIDEs.SIMPLICITY);
	}

	@Override
	public void setProjectModelURI(URI uri) {
		setProjectFileURI(TemplateProperties.SupportedIDEs.SIMPLICITY, uri);
	}

	@Override
	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	@Override
	public void setDescriptionProvider(IDynamicDescriptionProvider descrProvider) {
		this.descrProvider = descrProvider;
		// A new provider resets the flag so the next getDescription asks it; null turns dynamic
		// descriptions off.
		fetchedDescription = descrProvider == null;
	}

	@Override
	public URI getProjectFileURI(TemplateProperties.SupportedIDEs ide) {
		return (URI) getProperty(ide.PROPERTY_PROJECT_FILE_URI);
	}

	@Override
	public void setProjectFileURI(TemplateProperties.SupportedIDEs ide, URI uri) {
		setProperty(ide.PROPERTY_PROJECT_FILE_URI, uri);
	}

	public IPath getInstallationPath() throws IOException {
		// Computed once and cached. The lookup order is "installationPath", then the Simplicity,
		// IAR and Keil project file URIs, and finally Path.EMPTY, so the result is never null.
		if (installPath == null) {
			installPath = getPathFromProperty("installationPath");

			if(installPath == null)
				installPath = getPathFromProperty(TemplateProperties.PROJECT_FILE_URI_SIMPLICITY);

			if(installPath == null)
				installPath = getPathFromProperty(TemplateProperties.PROJECT_FILE_URI_IAR);

			if(installPath == null)
				installPath = getPathFromProperty(TemplateProperties.PROJECT_FILE_URI_KEIL);
			
			if(installPath == null)
				installPath = Path.EMPTY;
		}
		return installPath;
	}

	/**
	 * Returns null when the property is not set.
	 */
	private IPath getPathFromProperty(String property) throws IOException {
		URI uri = (URI) getProperty(property);
		if(uri != null) {
			return URIUtils.resolveURIToPath(uri);
		}
		return null;
	}
	
}
