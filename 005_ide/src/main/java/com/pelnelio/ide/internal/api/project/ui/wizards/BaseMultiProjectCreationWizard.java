/*
 * Base for wizards that create or import several projects at once. A root descriptor holds the
 * shared settings, and each per-project descriptor in projectDescs takes from the root any field
 * it leaves unset, via updateProjectDescriptors. As an SLSProjectHandlerEngine listener, it
 * reveals each created project; once all are done, it reveals the first one and opens its initial
 * resource on the UI thread. Engine exceptions are logged and shown.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.NewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.ui.util.SLSProjectHandlerEngine;
import com.pelnelio.ide.internal.project.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

public abstract class BaseMultiProjectCreationWizard extends
		BaseSlsResourceCreationWizard implements IMultiProjectWizard,
		SLSProjectHandlerEngine.IProjectCreatedListener {

	/**
	 * This is created in a field initializer, so the abstract factory runs before any subclass
	 * field initializer or constructor body; implementations must not depend on subclass fields.
	 */
	private IWriteableProjectDescriptor rootProjectDesc = createRootWriteableProjectDescriptor();
	protected List<IWriteableProjectDescriptor> projectDescs = new ArrayList<IWriteableProjectDescriptor>();

	public BaseMultiProjectCreationWizard() {
		// getProjectType is also abstract and is called during construction, so the same
		// restriction applies.
		rootProjectDesc.setProjectType(getProjectType());
	}

	@Override
	protected String getSettingsSectionId() {
		return getProjectType().getId();
	}

	protected abstract IProjectType getProjectType();

	protected abstract IWriteableProjectDescriptor createRootWriteableProjectDescriptor();

	@Override
	public IWriteableProjectDescriptor getRootProjectDescriptor() {
		return rootProjectDesc;
	}

	@Override
	public List<IWriteableProjectDescriptor> getProjectDescriptors() {
		return projectDescs;
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		return true;
	}

	@Override
	public boolean showWorkingSetGroup() {
		return true;
	}

	@Override
	public String[] getWorkingSetGroups() {
		return new String[0];
	}

	/**
	 * Root values are copied only into fields a descriptor left null or empty, so explicit
	 * per-project choices win. For example, a descriptor with a null partId and a set sdkId gets
	 * the root's part but keeps its own SDK.
	 */
	protected void updateProjectDescriptors() {
		for (IWriteableProjectDescriptor desc : projectDescs) {
			if (desc.getProjectType() == null) {
				desc.setProjectType(rootProjectDesc.getProjectType());
			}
			if (desc.getPartId() == null) {
				desc.setPartId(rootProjectDesc.getPartId());
			}
			if (desc.getSdkId() == null) {
				desc.setSdkId(rootProjectDesc.getSdkId());
			}
			// Configurations and the current configuration are copied together, and only when the
			// list is empty, so a descriptor with its own configurations also keeps its own
			// current one.
			if (desc.buildConfigurationDescriptors().isEmpty()) {
				desc.buildConfigurationDescriptors().addAll(
						rootProjectDesc.buildConfigurationDescriptors());
				desc.setCurrentConfigurationDescriptor(rootProjectDesc
						.getCurrentConfigurationDescriptor());
			}
			if (desc instanceof INewProjectDescriptor) {
				if ((rootProjectDesc instanceof INewProjectDescriptor)) {
					// Template
					if (((NewProjectDescriptor) desc).getTemplate() == null) {
						ITemplate template = ((NewProjectDescriptor) rootProjectDesc)
								.getTemplate();
						((NewProjectDescriptor) desc).setTemplate(template);
					}
				}
			}
			if (desc instanceof IImportProjectDescriptor) {
				if ((rootProjectDesc instanceof IImportProjectDescriptor)) {
					// External project type
					if (((IImportProjectDescriptor) desc)
							.getExternalProjectType() == null) {
						((IImportProjectDescriptor) desc)
								.setExternalProjectType(((IImportProjectDescriptor) rootProjectDesc)
										.getExternalProjectType());
					}
					((IImportProjectDescriptor) desc)
							.setRecreateConfigurations(((IImportProjectDescriptor) rootProjectDesc)
									.isRecreateConfigurations());
				}
			}
		}
	}

	@Override
	public void allProjectsCreated(final SLSProjectHandlerEngine engine,
			final IProject firstProject,
			final IProjectHandler firstProjectHandler) {
		// Posting to the display lets the reveal and the open run on the UI thread, whatever
		// thread the engine calls back from.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				engine.revealInProject(firstProject, firstProjectHandler);
				engine.openInitialResource(firstProject, firstProjectHandler);
			}
		});
	}

	@Override
	public void projectCreated(final SLSProjectHandlerEngine engine,
			final IProject project, final IProjectHandler handler) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				engine.revealInProject(project, handler);
			}
		});
	}

	@Override
	public void exceptionReported(SLSProjectHandlerEngine engine,
			CoreException e) {
		Activator.reporter.logAndShow(e.getStatus());
	}

}
