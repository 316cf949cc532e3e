package com.pelnelio.ide.internal.project.migration.engine;

import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;
import com.pelnelio.ide.internal.project.core.migration.projects.ProjectMigrationUtils;
import com.pelnelio.ide.internal.project.migration.engine.sdks.SDKMigratorFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MigrationEngine implements IMigrationEngine {

	/**
	 * Migrate workspace projects
	 * 
	 * @param models the {@link IProjectMigrationModel} for each project to be migrated
	 * @param copyProjectsIntoWorkspace true if the project is to be copied into the workspace area, false if to be converted in place
	 * @param sdkConfig how any SDKs associated with these projects are migrated
	 * @param monitor the {@link IProgressMonitor}
	 * @return an {@link IStatus} representing the outcome
	 */
	public IStatus performMigration(
			List<IProjectMigrationModel> models,
			boolean copyProjectsIntoWorkspace, IMigrationSdkConfig sdkConfig,
			IProgressMonitor monitor) {
		// Never reassigned, so the result is OK unless the migration is cancelled. Per-project
		// failures are only logged, and the loop moves on to the next project.
		IStatus status = Status.OK_STATUS;
		// One unit of work per project, consumed by that project's createExistingProject
		// sub-monitor.
		monitor.beginTask("Migrate workspace projects", models.size()); //$NON-NLS-1$
		
		// Projects created successfully, in order, so the ones already migrated can be rolled
		// back.
		List<IProjectMigrationModel> rollback = new ArrayList<IProjectMigrationModel>();
		for (IProjectMigrationModel aModel : models) {
			try {
				if (monitor.isCanceled()) {
					ProjectMigrationUtils.rollbackMigratedProjects(rollback, copyProjectsIntoWorkspace, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				
				//This will only be used for 8051 projects anyways
				aModel.setSdkMigrateOption(sdkConfig.getMigrateSdk());
				// A false result means the project was not created. It is logged and never added
				// to the rollback list.
				boolean result = ProjectMigrationUtils.createExistingProject(aModel, copyProjectsIntoWorkspace, new SubProgressMonitor(monitor, 1));
				if (result) {
					if (aModel.isSlsProject() && aModel.isCProject()) {
						// SDK migration runs only for Si8051 projects that are both SLS and C
						// projects, and only when the option changes settings. A failing status is
						// logged and does not stop the config update.
						if (aModel.isSi8051() && sdkConfig != null && ! MigrateSdkOptions.LEAVE_PROJECT_SETTINGS_ALONE.equals(sdkConfig.getMigrateSdk())) {
							IStatus sdkResult = doSDKMigration(aModel, sdkConfig, monitor);
							if (sdkResult != null && ! sdkResult.isOK()) {
								Activator.reporter.logError(sdkResult.getMessage(), sdkResult.getException());
							}
						}
						
						ProjectMigrationUtils.updateProjectConfig(aModel, monitor);
					}
					
					// Added once created, even if its SDK step failed.
					rollback.add(aModel);
				} else {
					String projectName = (aModel.getProjectLabel() != null)?
							aModel.getProjectLabel() : "No project name";
					Activator.reporter.logError("Unexpected error while migrating project: " + projectName); //$NON-NLS-1$
				}
			} catch (InvocationTargetException e) {
				Activator.reporter.logError("Error migrating project", e); //$NON-NLS-1$
			} catch (InterruptedException e) {
				Activator.reporter.logError("Error migrating project", e); //$NON-NLS-1$
			}
		}			
		
		monitor.done();
		return status;
	}

	
	/**
	 * Each SDK migration takes one more unit from the parent monitor, beyond the one per project
	 * given to beginTask.
	 */
	private IStatus doSDKMigration(IProjectMigrationModel aModel, IMigrationSdkConfig sdkConfig, IProgressMonitor monitor) {
		return SDKMigratorFactory.createMigrator(aModel, sdkConfig).migrateSDK(new SubProgressMonitor(monitor, 1));
	}

}
