package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/**
 * A central interface for creating high level operations on a project.
 */
public interface IProjectModelEngine {
	
	/**
	 * Validates the given project descriptor and returns an empty status object, if nothing is to complain.
	 * @param desc the project descriptor to be validated
	 * @return a multi status including errors and warnings
	 * @throws CoreException if an exception occurred during validation
	 */
	public MultiStatus validate(IProjectDescriptor desc) throws CoreException;
	
	
	/**
	 * Creates the entire set of operations needed for transforming the given descriptor into this project model.
	 * @param desc The project descriptor which describes the entire target state of the project.
	 * @param factory The factory used for creating the operations 
	 * @return A set of operations.
	 */
	public List<IProjectEngineOperation> createProjectEngineOperations(IProjectDescriptor desc, IProjectEngineOperationFactory factory) throws CoreException;

	/**
	 * Creates the set of operations needed to create the project model from scratch. The operations will however
	 * not include operations reflecting build configurations. 
	 * @param desc The project descriptor which describes the entire target state of the project.
	 * @param factory The factory used for creating the operations 
	 * @return A set of operations.
	 */
	public List<IProjectEngineOperation> createProjectEngineOperationsForProject(IProjectDescriptor desc, IProjectEngineOperationFactory factory) throws CoreException;

	/**
	 * Creates the set of operations needed to create the model for a single build configuration.
	 * @param desc The descriptor of the build configuration.
	 * @param factory The factory used for creating the operations 
	 * @return A set of operations.
	 */
	public List<IProjectEngineOperation> createProjectEngineOperationsForConfig(IBuildConfigurationDescriptor desc, IProjectEngineOperationFactory factory) throws CoreException;

	/**
	 * Applies the given list of operations to the project.  
	 * @param project The project for which the operations should be applied.
	 * @param operations A set of operations to be applied to the specified project
	 * @param handler A operation handler containing callbacks for reporting.
	 * @param progressMonitor A progress monitor.
	 */
	public void applyProjectOperations(IProjectHandle project, Collection<IProjectEngineOperation> operations, IProjectEngineOperationHandler handler, IProgressMonitor progressMonitor) throws CoreException;
	
	
	/**
	 * Queues the list of operations to the project
	 * @param operations The operations to be queued
	 * @param handler A operation handler containing callbacks for reporting.
	 * @param progressMonitor A progress monitor.
	 */
	public void queueProjectOperations(Collection<IProjectEngineOperation> operations, IProjectEngineOperationHandler handler, IProgressMonitor progressMonitor) throws CoreException;
}
