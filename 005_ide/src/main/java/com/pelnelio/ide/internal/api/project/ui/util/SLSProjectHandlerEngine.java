/*
 * Runs a batch of project create/convert or import steps in a background workspace job and reports
 * the outcome to registered listeners. It also opens or reveals each project's initial resource
 * afterwards. A factory method fixes the working sets, descriptors and task once. Callers then add
 * listeners through getListeners and call run(), which schedules a WorkspaceJob wrapping a
 * WorkspaceModifyOperation. That operation dispatches to runCreateConvert or runImport by task,
 * and those fire projectCreated per project, allProjectsCreated once at the end, or
 * exceptionReported on failure. The open and reveal helpers each schedule their own job and take
 * the project and handler that listeners receive.
 */
package com.pelnelio.ide.internal.api.project.ui.util;

import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.platform.ui.PlatformWorkbenchUtils;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectEngine;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IProjectManager;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportProjectHandler;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.engine.ImportProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.utils.CxxProjectUtils;
import com.pelnelio.ide.internal.api.project.ui.wizards.BaseSlsResourceCreationWizard;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

/**
 * Assists in creating a project or converting it in the background while
 * keeping the UI responsive.
 */
public final class SLSProjectHandlerEngine {
	/**
	 * Callbacks are fired from inside the operation that run() executes, so they run on the
	 * background job's thread, not the display thread.
	 */
	public interface IProjectCreatedListener {
		/**
		 * Called once after the whole set of projects has been handled.
		 *
		 * @param engine the project creation engine
		 */
		void allProjectsCreated(SLSProjectHandlerEngine engine, IProject project, IProjectHandler creator);

		/**
		 * Called as each project is created.
		 *
		 * @param engine the project creation engine
		 * @param creator the project creator used
		 */
		void projectCreated(SLSProjectHandlerEngine engine, IProject project, IProjectHandler creator);

		/**
		 * Called when the job has ended because of an exception.
		 *
		 * @param engine the project creation engine
		 * @param e the exception reported
		 */
		void exceptionReported(SLSProjectHandlerEngine engine, CoreException e);
	}

	/**
	 * Chooses which loop execute runs and supplies the word used in the job name and in error
	 * titles.
	 */
	private enum Task {
		CREATE_CONVERT("Creating"),
		IMPORT("Importing"),
		;

		private String label;

		private Task(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	};

	/**
	 * May be null or empty, in which case addToWorkingSets does nothing for every project.
	 */
	private IWorkingSet[] workingSets;
	/**
	 * In IMPORT mode every element is an IImportProjectDescriptor, since runImport casts each one
	 * back to that type.
	 */
	private IWriteableProjectDescriptor[] projectDescs;
	private Task task;
	private ListenerList<IProjectCreatedListener> listeners = new ListenerList<>();

	private void setWorkingSets(IWorkingSet[] workingSets) {
		this.workingSets = workingSets;
	}

	private void setProjectHandlerDescriptors(IWriteableProjectDescriptor[] projectDescs) {
		this.projectDescs = projectDescs;
	}

	private void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Only configures the engine and starts nothing, so listeners can be added before run()
	 * schedules the work.
	 */
	public static SLSProjectHandlerEngine forCreatingOrConvertingProjects(IWorkingSet[] workingSets, IWriteableProjectDescriptor... projectDescs) {
		SLSProjectHandlerEngine engine = new SLSProjectHandlerEngine();
		engine.setWorkingSets(workingSets);
		engine.setProjectHandlerDescriptors(projectDescs);
		engine.setTask(Task.CREATE_CONVERT);
		return engine;
	}

	public static SLSProjectHandlerEngine forImportingProjects(IWorkingSet[] workingSets, IImportProjectDescriptor... projectDescs) {
		SLSProjectHandlerEngine engine = new SLSProjectHandlerEngine();
		engine.setWorkingSets(workingSets);
		engine.setProjectHandlerDescriptors(projectDescs);
		engine.setTask(Task.IMPORT);
		return engine;
	}

	public ListenerList<IProjectCreatedListener> getListeners() {
		return listeners;
	}

	/**
	 * A descriptor with no build configurations is rejected before the handler touches the
	 * workspace. After the handler runs, a missing handle from the project manager is treated as a
	 * cancellation and thrown as a CoreException carrying CANCEL_STATUS, which execute passes on
	 * to exceptionReported.
	 */
	private final IProject createConvertProject(IWriteableProjectDescriptor projectDesc, IProjectHandler projectHandler, IProgressMonitor monitor) throws OperationCanceledException, CoreException {
		IProjectManager manager = Project.manager();
		if (projectHandler.getProjectDescriptor().buildConfigurationDescriptors().isEmpty()) {
			throw Activator.reporter.newCoreException("no configurations applied to project");
		}

		projectHandler.createOrConvertProject(monitor);
		IProjectHandle handle = manager.getProjectHandle(projectDesc.getProject());
		if (handle == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		return projectHandler.getProject();
	}

	private final ImportProjectHandler importProject(IImportProjectDescriptor projectDesc, IImportProjectEngine engine, IProgressMonitor monitor) throws OperationCanceledException, CoreException {

		// Both type lookups concatenate the null value they just tested, so these messages read
		// "(null)" rather than naming the type.
		IExternalProjectType extProjectType = projectDesc.getExternalProjectType();
		if (extProjectType == null) {
			throw Activator.reporter.newCoreException("The external project type needed for this project (" + extProjectType + ") is not registered", null);
		}
		IProjectType projectType = projectDesc.getProjectType();
		if (projectType == null) {
			throw Activator.reporter.newCoreException("The project type needed for this project (" + projectType + ") is not registered", null);
		}

		// The base handler from the project type is wrapped in an ImportProjectHandler together
		// with the model engine shared by the whole batch, and it is asked to create a report.
		IProjectHandler baseCreator = projectType.createProjectHandler(projectDesc);

		ImportProjectHandler creator = new ImportProjectHandler(projectDesc, baseCreator, engine);
		creator.setCreateReport(true);

		// The C/C++ language-id property is only added when the descriptor already carries the
		// language-model property, and it is added before the project is created.
		if (CxxProjectUtils.hasCCLanguageModelProperty(projectDesc)) {
			CxxProjectUtils.addCCLanguageIdProjectProperty(projectDesc);
		}
		createConvertProject(projectDesc, creator, monitor);

		return creator;
	}

	/**
	 * Returns the scheduled job so callers can wait on it or observe it. Because execute catches
	 * every Exception and turns it into a listener callback, failures from the create and import
	 * loops do not reach the job's catch clauses.
	 */
	public Job run() {
		final WorkspaceModifyOperation operation = new WorkspaceModifyOperation(
				ResourcesPlugin.getWorkspace().getRoot()) {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
				try {
					// One unit of work per descriptor, each consumed by a SubProgressMonitor of 1;
					// three descriptors give a total of 3.
					monitor.beginTask("", projectDescs.length);
					if (task == Task.CREATE_CONVERT) {
						runCreateConvert(monitor);
					} else if (task == Task.IMPORT) {
						runImport(monitor);
					}
				} catch (Exception e) {
					// Anything that is not already a CoreException is wrapped with a generic
					// message, and that includes OperationCanceledException because it is a
					// RuntimeException.
					final CoreException cE;

					if (e instanceof CoreException) {
						cE  = (CoreException)e;
					} else {
						cE = Activator.reporter.newCoreException("Failed to create project", e);
					}

					listeners.fire(new ListenerList.IFire<IProjectCreatedListener>() {
						@Override
						public void fire(IProjectCreatedListener listener) {
							listener.exceptionReported(SLSProjectHandlerEngine.this, cE);
						}
					});

					// Returning normally makes operation.run complete without throwing. The job
					// then reports OK_STATUS unless the monitor was canceled, so a failure is
					// visible only through exceptionReported.
					return;

				} finally {
					// The monitor is ended in finally on the success, failure and early-return
					// paths alike.
					monitor.done();
				}
			}
		};

		final WorkspaceJob job = new WorkspaceJob(MessageFormat.format(Messages.getString("SLSProjectHandlerEngine.jobProjects"), task.getLabel())) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					// WorkspaceModifyOperation runs execute as a single workspace operation on
					// this job's thread, and it wraps checked failures in
					// InvocationTargetException.
					operation.run(monitor);

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					} else {
						return Status.OK_STATUS;
					}

				} catch (InvocationTargetException e) {
					// The cause is unwrapped so that a CoreException is shown with its own status,
					// while a cancellation is ended quietly without an error dialog.
					if (e.getCause() instanceof CoreException) {
						Activator.reporter.logAndShowError(task.getLabel() + " failed",
								(CoreException) e.getCause());
					} else if (e.getCause() instanceof OperationCanceledException) {
						// Operation canceled... nothing is done
						return Status.CANCEL_STATUS;
					} else {
						Activator.reporter.logAndShowError(task.getLabel() + " failed",
								e);
					}
					return Status.CANCEL_STATUS;
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
			}
		};

		// Not flagged as user-initiated, so the platform runs it in the background without raising
		// a progress dialog.
		job.setUser(false);
		job.schedule();
		return job;
	}

	/**
	 * Each descriptor is created or converted in order, and the first error or cancellation aborts
	 * the remaining ones. Only a run that finishes every descriptor fires allProjectsCreated.
	 */
	private void runCreateConvert(IProgressMonitor monitor) throws OperationCanceledException, CoreException {
		if (projectDescs.length == 0) {
			// Nothing to do
			return;
		}

		IProjectHandler firstHandler = null;

		for (final IWriteableProjectDescriptor projectDesc : projectDescs) {

			IProjectType projectType = projectDesc.getProjectType();
			// The same null-concatenating message as in importProject is used here.
			if (projectType == null) {
				throw Activator.reporter.newCoreException("The project type needed for this project (" + projectType + ") is not registered", null);
			}

			final IProjectHandler projectHandler = projectType.createProjectHandler(projectDesc);
			// PREPEND_MAIN_LABEL_TO_SUBTASK makes subtask names show after the main task name.
			IProject project = createConvertProject(projectDesc, projectHandler, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			// A null project from the handler means the create step was canceled, so it is
			// escalated like a monitor cancellation.
			if (project == null) {
				// Create operation was canceled
				throw new CoreException(Status.CANCEL_STATUS);
			}

			// The project is added to the working sets before the cancel check, so a project that
			// finishes just as cancel arrives still lands in them.
			addToWorkingSets(workingSets, project);

			// Stop creating or converting all projects if the progress monitor is canceled
			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}

			// Any failure throws out of the loop, so when the end is reached this holds the
			// handler built for projectDescs[0].
			if (firstHandler == null) {
				firstHandler = projectHandler;
			}

			listeners.fire(new ListenerList.IFire<IProjectCreatedListener>() {
				@Override
				public void fire(IProjectCreatedListener listener) {
					listener.projectCreated(SLSProjectHandlerEngine.this, projectDesc.getProject(), projectHandler);
				}
			});
		}

		final IProjectHandler finalFirstHandler = firstHandler;
		listeners.fire(new ListenerList.IFire<IProjectCreatedListener>() {
			@Override
			public void fire(IProjectCreatedListener listener) {
				// This pairs the first descriptor's project with its handler. With three
				// descriptors, listeners see projectCreated three times and then this call once.
				listener.allProjectsCreated(SLSProjectHandlerEngine.this, projectDescs[0].getProject(), finalFirstHandler);
			}
		});
	}


	/**
	 * This mirrors runCreateConvert, except that a single ImportProjectModelEngine is shared by
	 * every import in the batch.
	 */
	private void runImport(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		if (projectDescs.length == 0) {
			// Nothing to do
			return;
		}

		ImportProjectModelEngine engine = new ImportProjectModelEngine();
		IProjectHandler firstHandler = null;
		for (final IWriteableProjectDescriptor pdesc : projectDescs) {
			// This cast relies on the IMPORT factory having stored IImportProjectDescriptor
			// instances.
			final IProjectHandler projectHandler = importProject((IImportProjectDescriptor)pdesc, engine, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			addToWorkingSets(workingSets, projectHandler.getProject());

			// Stop importing all projects if the progress monitor is canceled
			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}

			if (firstHandler == null) {
				firstHandler = projectHandler;
			}

			listeners.fire(new ListenerList.IFire<IProjectCreatedListener>() {
				@Override
				public void fire(IProjectCreatedListener listener) {
					listener.projectCreated(SLSProjectHandlerEngine.this, pdesc.getProject(), projectHandler);
				}
			});
		}

		final IProjectHandler finalFirstHandler = firstHandler;
		listeners.fire(new ListenerList.IFire<IProjectCreatedListener>() {
			@Override
			public void fire(IProjectCreatedListener listener) {
				listener.allProjectsCreated(SLSProjectHandlerEngine.this, projectDescs[0].getProject(), finalFirstHandler);
			}
		});

	}

	/**
	 * The working set manager is asked for only when there is at least one set to add to.
	 */
	private void addToWorkingSets(IWorkingSet[] workingSets,
			IProject project) {
		if (workingSets == null || workingSets.length == 0) {
			return;
		}

		final IWorkingSetManager mgr = PlatformUI.getWorkbench().getWorkingSetManager();
		mgr.addToWorkingSets(project, workingSets);
	}

	public void openInitialResource(IProject project, IProjectHandler handler) {
		// Uses the active window's page and then defers to the page-aware overload.
		IWorkbenchPage page = WorkbenchUtils.getActiveWorkbenchWindow().getActivePage();
		openInitialResource(project, handler, page);
	}

	public void openInitialResource(IProject project, IProjectHandler handler, IWorkbenchPage page) {
		final IResource toOpen = getInitialResource(project, handler);

		// With no page, or with the launcher application perspective active, the development
		// perspective is opened and its page is used instead.
		if (page == null || (page.getPerspective() != null
				&& "com.pelnelio.studio.launcher.ui.application.perspective".equals(page.getPerspective().getId()))) //$NON-NLS-1$
		{
			page = PlatformWorkbenchUtils.openDevelopmentPerspective().getActivePage();
		}

		openInitialResource(toOpen, page);
	}

	/**
	 * Only files are opened. A folder or the project itself, such as the fallback from
	 * getInitialResource, results in no job at all.
	 */
	public void openInitialResource(final IResource toOpen, final IWorkbenchPage page) {

		if (toOpen instanceof IFile) {

			final WorkspaceJob job = new WorkspaceJob(Messages.getString("SLSProjectHandlerEngine.jobOpeningMainFile")) {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					// IDE.openEditor needs the display thread, so the job only posts the call
					// there asynchronously and reports OK before the editor has opened.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								IDE.openEditor(page, (IFile) toOpen);
							} catch (PartInitException e) {
								Activator.reporter.logError("failed to open editor on " + toOpen, e);
							}
						}
					});
					return Status.OK_STATUS;
				}
			};

			// The workspace root rule keeps this job from running alongside other jobs that hold a
			// workspace rule.
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.setPriority(WorkspaceJob.LONG);
			job.schedule();
		}
	}

	/**
	 * A handler with no initial path falls back to the empty path, which findMember resolves to
	 * the project itself. A path naming a missing member is logged and also replaced by the
	 * project, so the result is never null when project is not null.
	 */
	protected IResource getInitialResource(IProject project, IProjectHandler handler) {
		IPath toOpenPath = handler.getInitiallyOpenedResource();
		if (toOpenPath == null) {
			toOpenPath = Path.EMPTY;
		}
		IResource member = project.findMember(toOpenPath);

		if (member == null) {
			Activator.reporter.logError("initial resource " + toOpenPath + " does not exist", ExceptionUtils.newMinimalStackException());
			member = project;
		}
		return member;
	}

	public void revealInProject(IProject project, IProjectHandler handler) {
		final IResource toOpen = getInitialResource(project, handler);
		// Passing no page makes the reveal job open the development perspective to obtain a
		// window.
		revealInProject(toOpen, null);
	}

	public void revealInProject(IProject project, IProjectHandler handler, IWorkbenchPage page) {
		final IResource toOpen = getInitialResource(project, handler);
		revealInProject(toOpen, page);
	}

	/**
	 * The job is scheduled with a 100 ms delay and the workspace root rule. It returns
	 * CANCEL_STATUS when neither the given page nor the development perspective supplies a window
	 * to reveal in.
	 */
	public void revealInProject(final IResource toOpen, final IWorkbenchPage page) {
		final Job job = new Job(MessageFormat.format(Messages.getString("SLSProjectHandlerEngine.jobRevealingPaths"), toOpen.getFullPath())) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Make sure there is a window wherein to reveal the resource
				IWorkbenchWindow openWindow = page == null
						? null
								: page.getWorkbenchWindow();
						if (openWindow == null)
						{
							openWindow = PlatformWorkbenchUtils.openDevelopmentPerspective();
							if (openWindow == null)
							{
								return Status.CANCEL_STATUS;
							}
						}

						BaseSlsResourceCreationWizard.selectAndReveal(toOpen, openWindow);

						return Status.OK_STATUS;
			}
		};
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule(100);
	}
}
