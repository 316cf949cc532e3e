package com.pelnelio.ide.internal.project.core.migration;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;

import java.io.File;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IPath;

/**
 * One project of an old workspace being migrated: where its .project is, what kind of project it
 * is, the SDK choice made for it and where it was migrated to.
 */
public interface IProjectMigrationModel {

	/**
	 * Reads the project from the given .project file path.
	 */
	void setProjectLocation(String dotProjectPath);

	/** The name the project is (or will be) created under. */
	String getProjectName();

	/** The name the project has in the old workspace. */
	String getProjectLabel();

	File getProjectFolder();

	File getCProjectFile();

	IProjectDescription getDescription();

	void setDescription(IProjectDescription description);

	/** True when the workspace already holds a project of the same name. */
	boolean hasConflicts();

	boolean isSi8051();

	boolean isCProject();

	boolean isSlsProject();

	MigrateSdkOptions getSdkMigrateOption();

	void setSdkMigrateOption(MigrateSdkOptions option);

	IPath getMigratedProjectPath();

	void setMigratedProjectPath(IPath path);

	/** Holds the SDK and toolchain the migrated project is to use. */
	IWriteableProjectDescriptor getDescriptor();
}
