/*
 * Runs project creation for a single-project wizard. performFinish builds an
 * SLSProjectHandlerEngine from the descriptor and working sets, runs it inside the container's
 * progress runnable, and waits until the engine reports that all projects are created. The wizard
 * registers itself as a listener to record the first project and its handler. After the run it
 * switches perspective, then reveals that project and opens its initial resource. Subclasses
 * adjust the descriptor in finalizeProjectSettings and may replace doCreateProject.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.ui.util.SLSProjectHandlerEngine;
import com.pelnelio.ide.internal.project.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

public abstract class BaseSlsProjectCreationWizard extends
		BaseSlsResourceCreationWizard implements IProjectWizard,
		SLSProjectHandlerEngine.IProjectCreatedListener {

	private IProjectHandler firstProjectHandler;
	private IProject firstProject;

	protected void finalizeProjectSettings() {
	}

	@Override
	public boolean performFinish() {
		finalizeProjectSettings();
		final SLSProjectHandlerEngine engine = SLSProjectHandlerEngine
				.forCreatingOrConvertingProjects(getWorkingSets(),
						getWriteableProjectDescriptor());
		engine.getListeners().add(this);

		try {
			// run(true, true, ...) forks the runnable off the UI thread and allows cancelling; the
			// exception it ends with decides whether performFinish returns true or false.
			getContainer().run(true, true, new IRunnableWithProgress() {

				// One-element array so the anonymous listener can set the flag that the wait loop
				// reads.
				private boolean[] finished = new boolean[1];

				@Override
				public void run(final IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Creating project "
							+ getWriteableProjectDescriptor().getName() + "...", IProgressMonitor.UNKNOWN);
					final Object done = new Object();
					engine.getListeners().add(
							new SLSProjectHandlerEngine.IProjectCreatedListener() {

								@Override
								public void projectCreated(
										SLSProjectHandlerEngine engine,
										IProject project, IProjectHandler handler) {
								}

								@Override
								public void allProjectsCreated(
										SLSProjectHandlerEngine engine,
										IProject firstProject,
										IProjectHandler firstProjectHandler) {
									synchronized (done) {
										finished[0] = true;
										done.notifyAll();
									}
								}

								@Override
								public void exceptionReported(
										SLSProjectHandlerEngine engine,
										CoreException e) {
									// An engine error cancels the monitor, which makes the wait
									// loop throw InterruptedException, so performFinish returns
									// false.
									synchronized (done) {
										monitor.setCanceled(true);
									}
								}
							});
					try {
						doCreateProject(engine);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
					// Waits in 200 ms slices so cancellation is checked often; each pass also
					// queues a UI-thread task that dispatches pending events.
					while (!finished[0]) {
						if (monitor.isCanceled())
							throw new InterruptedException();
						synchronized (done) {
							done.wait(200);
						}
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								pumpMessages();
							}
						});
					}
					monitor.done();
				}

				protected void pumpMessages() {
					Display disp = Display.getDefault();
					while (disp.readAndDispatch())
						;
				}
			});
			final IWorkbenchPage page = switchToProjectPerspective();
			// Nothing is revealed unless allProjectsCreated has set firstProject and a page was
			// returned.
			if (firstProject != null && page != null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						engine.revealInProject(firstProject,
								firstProjectHandler, page);
						engine.openInitialResource(firstProject,
								firstProjectHandler, page);
					}
				});
			}
			return true;
		} catch (InvocationTargetException e) {
			Activator.reporter.logAndShowError("Project creation failed",
					e.getCause());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * The default runs the engine directly; the progress loop still waits for allProjectsCreated
	 * afterwards.
	 */
	protected void doCreateProject(SLSProjectHandlerEngine engine)
			throws CoreException {
		engine.run();
	}

	@Override
	public void projectCreated(SLSProjectHandlerEngine engine, IProject project,
			IProjectHandler handler) {
	}

	@Override
	public void allProjectsCreated(SLSProjectHandlerEngine engine,
			IProject firstProject, IProjectHandler handler) {
		this.firstProject = firstProject;
		this.firstProjectHandler = handler;
	}

	@Override
	public void exceptionReported(SLSProjectHandlerEngine engine,
			CoreException e) {
		Activator.reporter.logAndShow(e.getStatus());
	}

}
