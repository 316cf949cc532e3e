package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.ITypedAdaptable;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Factory for one kind of project: it creates configuration descriptors, handles and handlers, and
 * checks which toolchains fit.
 */
public interface IProjectType extends IDescribable, ITypedAdaptable {
	
	/**
	 * Scope name for this type's properties, the same role as getDefaultPropertyScope in the
	 * descriptors.
	 */
	String getPropertyScope();

	/**
	 * Instantiates a new project configuration descriptor bound to the specified project descriptor.
	 * 
	 * @param parent the parent project descriptor or null if no association
	 * @return the newly instantiated configuration descriptor
	 */
	IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor parent);

	/**
	 * Instantiates a new project configuration descriptor bound to the specified project descriptor.
	 * 
	 * @param projectDescriptor the parent project descriptor or null if no association
	 * @param stockConfiguration the associated stock configuration
	 * @return the newly instantiated configuration descriptor
	 */
	IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor projectDescriptor, IStockConfigurationDescriptor stockConfiguration);

	/**
	 * Instantiates a new project configuration descriptor bound to the specified project descriptor
	 * using the specified configuration descriptor as a prototype.
	 * 
	 * @param parent the parent project descriptor or null if no association
	 * @param prototypeConfigurationDescriptor a entity than the new configuration descriptor will be modeled after
	 * 
	 * @return the newly instantiated configuration descriptor
	 */
	IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor parent, IBuildConfigurationDescriptor prototypeConfigurationDescriptor);


	/**
	 * Applies this type to a writeable project descriptor; may throw CoreException.
	 */
	void establishProjectType(IWriteableProjectDescriptor projectDescriptor, IProgressMonitor monitor) throws CoreException;
	
	IProjectHandle createProjectHandle(IProjectManager projectManager, IProject project);
	
	/**
	 * A double score rather than a boolean, so several types can apply to one project with
	 * different strengths.
	 */
	double getApplicability(IProject project) throws CoreException;
	
	IProjectHandler createProjectHandler(IWriteableProjectDescriptor descriptor);
	IProjectEngineOperationHandler createProjectEngineOperationHandler(IProjectHandle projectHandle);
	
	/**
	 * Checks whether the toolchain can build the given artifact type, EXE or STATIC_LIB.
	 */
	boolean toolchainSupportsArtifactType(IToolchainDescriptor toolchain, IProjectDescriptor.BuildArtifactType buildArtifactType);
}
