package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.core.IVersionable;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;

import org.eclipse.core.runtime.CoreException;

/**
 * Since a module may contain its own build/runtime configuration that needs to be contributed to the
 * application project being built, we have an interface that supports providing that project model
 * 
 * ...similar to a library
 * 
 */
public interface IModule extends IDescriptorEntity<IModuleDescriptor>, IVersionable {

	/**
	 * BaseModule returns null when no client slsproj model can be loaded.
	 */
	public IProjectModel createClientProjectModel(IVariableLookup variableLookup) throws CoreException;
	
	/**
	 * BaseModule returns null when no build slsproj model can be loaded.
	 */
	public IProjectModel createBuildProjectModel(IVariableLookup variableLookup) throws CoreException;
	
	public boolean isBuiltin();
	
}
