/*
 * Module descriptor that keeps a module's client and build project model URIs as the properties
 * "clientModelURI" and "buildModelURI", and reads them back by casting to URI. It is built either
 * empty or on top of a model descriptor, and it gives "module" as its default property scope.
 */
package com.pelnelio.ide.internal.project.core.modules;

import com.pelnelio.ide.internal.api.core.BaseVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;

import java.net.URI;

/**
 * The implementation of the {@link IModuleDescriptor} interface.
 */
public class ModuleDescriptor extends BaseVersionedDescriptor implements IModuleDescriptor {

	public ModuleDescriptor() {
		super();
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Creates a descriptor backed by the given model descriptor
	 */
	public ModuleDescriptor(MDescriptor desc) {
		super(desc);
	}

	protected String getDefaultPropertyScope() {
		return "module";
	}

	// =================================================================================================================
	@Override
	public URI getClientProjectModelURI() {
		// Returns null when the property was never set. A value stored under this key that is not
		// a URI throws ClassCastException.
		return (URI)getProperty("clientModelURI");
	}

	@Override
	public URI getBuildProjectModelURI() {
		return (URI)getProperty("buildModelURI");
	}

	@Override
	public void setClientProjectModelURI(URI uri) {
		setProperty("clientModelURI", uri);
	}

	@Override
	public void setBuildProjectModelURI(URI uri) {
		setProperty("buildModelURI", uri);
	}
}
