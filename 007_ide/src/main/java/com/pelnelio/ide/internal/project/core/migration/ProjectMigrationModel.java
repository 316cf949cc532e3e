/*
 * Holds one project of an old workspace while it is migrated. setProjectLocation reads the
 * .project file through the workspace and fills in the folder, the label and the description, and
 * most getters derive their answers from those three fields. The 8051 check reads the .cproject
 * file once and caches the answer until the location is set again. The descriptor is created
 * lazily, under the object's lock, from the project name. The SDK option and the migrated path are
 * plain fields that the caller sets.
 */
package com.pelnelio.ide.internal.project.core.migration;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Migration model read from a project's .project file in an old workspace.
 */
public class ProjectMigrationModel implements IProjectMigrationModel {

	private File projectFolder;
	private String projectLabel;
	private IProjectDescription description;
	private MigrateSdkOptions sdkMigrateOption;
	private IPath migratedProjectPath;
	private IWriteableProjectDescriptor descriptor;
	/**
	 * Null means not yet computed: isSi8051 fills it in, and setProjectLocation clears it.
	 */
	private Boolean si8051;

	public ProjectMigrationModel() {
	}

	@Override
	public void setProjectLocation(String dotProjectPath) {
		File dotProject = new File(dotProjectPath);
		projectFolder = dotProject.getParentFile();
		// The folder name is the fallback label, and it is kept when the .project file cannot be
		// loaded.
		projectLabel = projectFolder.getName();
		// Cleared so that the 8051 check runs again for the new location.
		si8051 = null;
		try {
			description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(dotProject.getAbsolutePath()));
			projectLabel = description.getName();
		} catch (CoreException e) {
			Activator.reporter.logError("migration: cannot read " + dotProjectPath, e);
			// With no description, getProjectName falls back to the folder name and isSlsProject
			// returns false.
			description = null;
		}
	}

	@Override
	public String getProjectName() {
		// Before setProjectLocation has been called, both fields are null, so this returns null.
		return description != null ? description.getName() : projectLabel;
	}

	@Override
	public String getProjectLabel() {
		return projectLabel;
	}

	@Override
	public File getProjectFolder() {
		return projectFolder;
	}

	@Override
	public File getCProjectFile() {
		return new File(projectFolder, ".cproject");
	}

	@Override
	public IProjectDescription getDescription() {
		return description;
	}

	@Override
	public void setDescription(IProjectDescription description) {
		this.description = description;
	}

	@Override
	public boolean hasConflicts() {
		// Compares by name only against the current workspace, not by location on disk.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName()).exists();
	}

	/**
	 * True when the project's .cproject names an 8051 SDK or toolchain.
	 */
	@Override
	public boolean isSi8051() {
		if (si8051 == null) {
			// Set to false first, so a missing .cproject or a read error is cached as false and
			// never retried.
			si8051 = false;
			if (isCProject()) {
				try {
					// A plain text search: the string counts wherever it occurs in the file.
					si8051 = new String(FileUtils.readFileContents(getCProjectFile(), "UTF-8")).contains("si8051");
				} catch (IOException e) {
					Activator.reporter.logError("migration: cannot read " + getCProjectFile(), e);
				}
			}
		}
		return si8051;
	}

	@Override
	public boolean isCProject() {
		return projectFolder != null && getCProjectFile().isFile();
	}

	@Override
	public boolean isSlsProject() {
		return description != null && Arrays.asList(description.getNatureIds()).contains(SLSProject.SLS_PROJECT_NATURE_ID);
	}

	@Override
	public MigrateSdkOptions getSdkMigrateOption() {
		return sdkMigrateOption;
	}

	@Override
	public void setSdkMigrateOption(MigrateSdkOptions option) {
		this.sdkMigrateOption = option;
	}

	@Override
	public IPath getMigratedProjectPath() {
		return migratedProjectPath;
	}

	@Override
	public void setMigratedProjectPath(IPath path) {
		this.migratedProjectPath = path;
	}

	/**
	 * Created on first use, named after the project.
	 */
	@Override
	public synchronized IWriteableProjectDescriptor getDescriptor() {
		if (descriptor == null) {
			// Named from whatever the project name is at the first call, or from an empty string
			// when there is none yet; later changes to the description do not reach an existing
			// descriptor.
			descriptor = new ProjectDescriptor(getProjectName() != null ? getProjectName() : "");
		}
		return descriptor;
	}

	@Override
	public String toString() {
		return getProjectLabel();
	}
}
