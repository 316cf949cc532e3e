/*
 * Both configure and deconfigure can be repeated without effect: configure appends the builder
 * only when it is absent, and deconfigure rewrites the description only when it removed something.
 * Both read the project field, so setProject must come first.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.internal.api.project.core.SLSProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature {@link SLSProject#SLS_PROJECT_NATURE_ID} of Studio projects. It puts the project
 * builder on the project's build spec, so building the project builds its active configuration;
 * the builder does not take part in automatic (workspace auto-build) builds.
 */
public class SLSProjectNature implements IProjectNature {

	public static final String BUILDER_ID = "com.pelnelio.ide.project.core.projectBuilder"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		// The builder is already on the build spec, so the description is left untouched and no
		// second entry is added.
		for (ICommand command : desc.getBuildSpec()) {
			if (BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
		ICommand command = desc.newCommand();
		command.setBuilderName(BUILDER_ID);
		// Only automatic builds are turned off for this command; the other build kinds stay
		// enabled.
		command.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
		commands.add(command);
		desc.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		// Changes to the description take effect only once it is set back on the project.
		project.setDescription(desc, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
		// Every entry with the builder id is dropped. When none is found, the project description
		// is not written.
		if (commands.removeIf(c -> BUILDER_ID.equals(c.getBuilderName()))) {
			desc.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(desc, null);
		}
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
