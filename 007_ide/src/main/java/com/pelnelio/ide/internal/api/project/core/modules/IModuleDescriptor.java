package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.core.IVersionedDescriptor;

import java.net.URI;

/**
 * Descriptor for a module
 * 
 */
public interface IModuleDescriptor extends IVersionedDescriptor {
	
	/**
	 * Gets the client project model slsproj uri
	 * @return projectModelURI
	 */
	URI getClientProjectModelURI();
	
	/**
	 * Sets the client project model slsproj uri
	 * @param projectModelURI
	 */
	void setClientProjectModelURI(URI projectModelURI);
	
	/**
	 * Gets the build project model slsproj uri
	 * @return projectModelURI
	 */
	URI getBuildProjectModelURI();
	
	/**
	 * Sets the build project model slsproj uri
	 * @param projectModelURI
	 */
	void setBuildProjectModelURI(URI projectModelURI);
}
