/*
 * Moves a project onto an SDK found on disk. migrateSDK first has SDKMigrationUtils add any
 * existing SDKs found under the scan location, then rewrites the SDK references in the migrated
 * .cproject through updateCProjectV2SDKs. Failures at either step are returned as error statuses,
 * not thrown, and a failed scan returns before the .cproject is touched.
 */
package com.pelnelio.ide.internal.project.migration.engine.sdks;

import com.pelnelio.ide.internal.project.core.migration.CProjectMigrator;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.SDKMigrationUtils;
import com.pelnelio.ide.internal.project.ui.Activator;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class AddExistingSDKMigrator implements ISDKMigrator {

    /**
     * Folder given to the SDK scan; SDKMigratorFactory builds it from the configured original SDK
     * path.
     */
    File scanLocation;
    File oldCProjectFile;
    File newCProjectFile;
    IProjectMigrationModel model;

    public AddExistingSDKMigrator(IProjectMigrationModel model, File scanLocation, File oldCProjectFile, File newCProjectFile) {
        this.scanLocation = scanLocation;
        this.oldCProjectFile = oldCProjectFile;
        this.newCProjectFile = newCProjectFile;
        this.model = model;
    }
    
    @Override
    public IStatus migrateSDK(IProgressMonitor monitor) {
        try {
            SDKMigrationUtils.addExistingSDKs(scanLocation, new SubProgressMonitor(monitor, 1));
        } catch (CoreException e) {
            return Activator.reporter.newErrorStatus("Error adding existing SDK", e); //$NON-NLS-1$
        }
        
        // Reached only when the scan succeeded; its status becomes the result of migrateSDK.
        return updateCProjectV2SDKs();
    }
    
    public IStatus updateCProjectV2SDKs() {
        try {
            // Replaces references to the v2 sls SDK id with the v2 external SDK id in the migrated
            // .cproject.
            migrateFile(model, oldCProjectFile, newCProjectFile, "com.pelnelio.sdk.si8051.sls:2.0.0", "com.pelnelio.sdk.si8051.external:2.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            return Activator.reporter.newErrorStatus("Error migrating 8051 SDKs to v3", e); //$NON-NLS-1$
        }
        return Status.OK_STATUS;        
    }

    private void migrateFile(IProjectMigrationModel model, File oldFile, File newFile, String oldId, String newId) throws CoreException {
        CProjectMigrator migrator = new CProjectMigrator(model, newFile);
        migrator.migrateTo(newFile, oldId, newId);
    }

}
