package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.creator.BaseCreateConvertProjectHandler;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates a new {@link MbsProjectType} project, or converts a project that an import has already
 * created, and saves its build settings once the template has run.
 */
public class MbsProjectHandler extends BaseCreateConvertProjectHandler {

	public MbsProjectHandler(IWriteableProjectDescriptor projectDesc) {
		super(projectDesc);
	}

	/**
	 * Creates the project from the description when creating, then makes sure it is open.
	 */
	@Override
	protected void createConcreteProject(IProjectDescription projDesc, IProgressMonitor progressMonitor) throws CoreException {
		progressMonitor.beginTask("", 2); //$NON-NLS-1$
		if (projDesc != null && !project.exists()) {
			project.create(projDesc, new SubProgressMonitor(progressMonitor, 1));
		}
		if (!project.isOpen()) {
			project.open(new SubProgressMonitor(progressMonitor, 1));
		}
		progressMonitor.done();
	}

	/**
	 * Saves what the template set up, so the settings outlive this handle, and flushes the handle
	 * that the project manager may have cached while the project was made (before the settings).
	 */
	@Override
	protected void initializeConcreteProject(IProgressMonitor progressMonitor) throws CoreException {
		projectHandle.save(progressMonitor);
		projectHandle.persist(progressMonitor);
	}
}
