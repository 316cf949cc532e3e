package com.pelnelio.ide.internal.api.project.core.creator;

import com.pelnelio.ide.core.StatusBuilder;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.StockTemplateVariableProvider;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectCreationUtils;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.project.core.Activator;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class implements the base functionality common to creating and converting projects
 * during project creation.
 */
public abstract class BaseCreateConvertProjectHandler extends BaseProjectHandler
		implements ITemplateContext
{
	/**
	 * Set by createOrConvertProject: true unless the descriptor is an IImportProjectDescriptor. It
	 * stays false until that call, so workOnProject and isCreating() depend on it having run.
	 */
	private boolean isCreating;

	/**
	 * Result status describing the project creation process. No messages are added to
	 * this list if creating the project was successful.
	 */
	private MultiStatus createStatus;

	/**
	 * Create the base class portion of a new project creation class.
	 * @param projectDesc - the project description used to init the project
	 */
	public BaseCreateConvertProjectHandler(final IWriteableProjectDescriptor projectDesc) {
		super(projectDesc);
	}

	/**
	 * This method is responsible for creating the concrete project structure and
	 * updating the {@code IProjectDescription} object provided to the method.
	 * 
	 * @param projDesc - the new project description, or {@code null} when converting
	 * a project.
	 * @param progressMonitor - use for logging progress, <code>Eclipse</code> may
	 * kill the thread if {@code IProgressMonitor.isCanceled()} returns
	 * {@code true}.
	 * @throws CoreException - on error, although no errors should occur if all
	 * parameters are valid.
	 */
	protected abstract void createConcreteProject(final IProjectDescription projDesc,
			final IProgressMonitor progressMonitor) throws CoreException;
	
	/**
	 * Hook for subclasses to initialize the project configuration after the project
	 * handle was created. Does nothing by default.
	 * @param progressMonitor - use for logging progress.
	 * @throws CoreException if there is an error during configuration.
	 */
	protected void initializeProjectConfiguration(final IProgressMonitor progressMonitor) throws CoreException {
		
	}
	
	/**
	 * If the project handler implements this interface it is given a chance to cleanup or modify
	 * the project after the initializeConcreteProject method is called, which is where the project
	 * resources are given to the project.
	 * @param status - the status after initializing the project. Errors encountered during any
	 * stage of the project creation process is added to this object. Use this method to aggregate
	 * additional data.
	 * @param progressMonitor - use for logging progress, <code>Eclipse</code> may kill the thread
	 * here if {@code IProgressMonitor.isCanceled()} returns {@code true}.
	 * @throws CoreException if there is an error durring final project initialization.
	 */
	protected void finalizeProjectConfiguration(MultiStatus status,
			IProgressMonitor progressMonitor) throws CoreException {
	}
	
	/**
	 * Initialize the project using the information available in the creator objects. This
	 * method is given the initialized <code>IProject</code> object.
	 * 
	 * @param progressMonitor - use for logging progress, <code>Eclipse</code> may kill
	 * the thread here if {@code IProgressMonitor.isCanceled()} returns {@code true}.
	 * @throws CoreException if there is an error during project initialization.
	 */
	protected abstract void initializeConcreteProject(final IProgressMonitor progressMonitor)
			throws CoreException;

	/**
	 * Create or convert a project.
	 * @param template - the template to execute, or {@code null} if there is none.
	 * @param progressMonitor - the progress monitor.
	 * @throws CoreException if project creation failed.
	 */
	private void workOnProject(final ITemplate template, final IProgressMonitor progressMonitor) throws CoreException
	{
		// The units handed out below total 189 (1+1+1+1+150+1+32+1+1) of the 210. done() at the
		// end is reached only when no exception is thrown.
		progressMonitor.beginTask(((isCreating) ? "Creating" : "Converting") + " project " + project.getName() + ":", 210);

		// Create project in the file system and return project description generated
		IProjectDescription projDesc = null;
		// Create the project
		if (isCreating)
		{
			// Only new projects get a fresh IProjectDescription. When converting,
			// createConcreteProject receives null, as its contract states.
			final IWorkspace workspace = ResourcesPlugin.getWorkspace();
			projDesc = workspace.newProjectDescription(project.getName());
			ProjectCreationUtils.formatProjectDescriptionLocation(projDesc, projectDesc, project);
		}
		createConcreteProject(projDesc, new SubProgressMonitor(progressMonitor, 1));
		if (progressMonitor.isCanceled())
			throw new OperationCanceledException();

		// Establish the project type
		projectDesc.getProjectType().establishProjectType(projectDesc, new SubProgressMonitor(progressMonitor, 1));

		if (progressMonitor.isCanceled())
			throw new OperationCanceledException();
		
		// Initialize project helper and provide new project description information.
		projectHandle = projectDesc.initializeProjectHandle();
		
		// Create project resources. The 'createStatus' object collects any problems.
		projectHandle.create(projectDesc, createStatus, new SubProgressMonitor(progressMonitor, 1));

		// Let subclasses initialize the project configuration
		initializeProjectConfiguration(new SubProgressMonitor(progressMonitor, 1));

		// Collects exceptions from the remaining steps so that refresh and finalize still run.
		// createStatus holds non-fatal problems, which are reported in createOrConvertProject
		// instead of thrown.
		final StatusBuilder statusBuilder = new StatusBuilder(Activator.ID);
		try
		{
			// Now let the template process its files
			if ((template != null))
			{
				// Template variables are set before the template runs so its processes can
				// substitute them.
				StockTemplateVariableProvider.INSTANCE.setProjectTemplateVariables(projectDesc, this);
				template.executeTemplateProcesses(this, new SubProgressMonitor(progressMonitor, 150));
				progressMonitor.worked(1);
				if (progressMonitor.isCanceled())
					throw new OperationCanceledException();
			}

			try
			{
				// A failure here is recorded rather than thrown, so refresh and finalize still
				// run. It surfaces later in the combined exception.
				initializeConcreteProject(new SubProgressMonitor(progressMonitor, 32));
			} catch (final CoreException e)
			{
				statusBuilder.add(e.getStatus());
			}
			if (progressMonitor.isCanceled())
				throw new OperationCanceledException();
		} finally
		{
			// refresh the project to ensure all new files are listed in Eclipse
			try
			{
				// Runs in finally, so refresh and finalize happen even after cancellation or a
				// template exception. In that case the original exception propagates and the
				// errors collected here are not reported.
				project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(progressMonitor, 1));
			} catch(final IllegalArgumentException e) {
				// ignored
			} catch (final CoreException e)
			{
				statusBuilder.add(e.getStatus());
			}

			try
			{
				finalizeProjectConfiguration(createStatus, new SubProgressMonitor(progressMonitor, 1));
			}
			catch (final CoreException e)
			{
				statusBuilder.add(e.getStatus());
			}			
		}
		
		// Only error-severity entries cause a throw. Warnings gathered in statusBuilder are not
		// reported anywhere.
		if (statusBuilder.getErrorCount() > 0)
		{
			throw new CoreException(statusBuilder.createStatus("One or more errors occurred when creating the project"));
		}
		progressMonitor.done();
	}

	/**
	 * Indicates if the project is being created (returns {@code true}) or converted
	 * (returns {@code false}).
	 * 
	 * @return <code>boolean</code> - {@code true} if this is creating the project;
	 * {@code false} if it is converting the project.
	 */
	protected boolean isCreating()
	{
		return isCreating;
	}

	/**
	 * @return the project template or <code>null</code> if not set.
	 */
	protected ITemplate getTemplate()
	{
		ITemplate template = null;
		// Only new-project descriptors carry a template. Imports get null, and workOnProject then
		// skips template processing.
		if (projectDesc instanceof INewProjectDescriptor) {
			template = ((INewProjectDescriptor) projectDesc).getTemplate();
		}
		return template;
	}
	
	@Override
	public void createOrConvertProject(final IProgressMonitor progressMonitor) throws CoreException, OperationCanceledException
	{
		// Every descriptor other than an import descriptor is treated as a creation.
		isCreating = !(projectDesc instanceof IImportProjectDescriptor);

		// Create a result object with a good stack trace should the user complain about anything
		createStatus = new MultiStatus(Activator.ID, 0, "Issues creating project " + project.getName(),
				ExceptionUtils.newMinimalStackException());

		// If this throws, the createStatus handling below is skipped and the collected problems
		// are neither reported nor logged.
		workOnProject(getTemplate(), progressMonitor);

		// Handle any errors occurring during the project creation and import process. They are
		// handled differently depending on whether the project is being imported or created.
		if (!createStatus.isOK())
		{
			// The cast holds because isCreating is false only for an IImportProjectDescriptor.
			if (!isCreating) {
				// Transfer all import errors and warnings to the import report object.
				for (final IStatus status : createStatus.getChildren()) {
					((IImportProjectDescriptor)projectDesc).getReport().addMessage(status.getSeverity(), status.getMessage());
				}
			} else {
				// For projects being created, log the issues.
				Activator.reporter.log(createStatus);
			}
		}
	}
}
