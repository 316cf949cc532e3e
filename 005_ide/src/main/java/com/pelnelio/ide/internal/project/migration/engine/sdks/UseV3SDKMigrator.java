/*
 * migrateSDK makes two passes over the migrated .cproject. The first replaces the v2 sls id and
 * the second the v2 external id, both with the v3 id, so a project that used either v2 variant
 * ends up on v3.
 */
package com.pelnelio.ide.internal.project.migration.engine.sdks;

import com.pelnelio.ide.internal.project.core.migration.CProjectMigrator;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.ui.Activator;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * SDKMigrator that switches the project's v2 8051 SDK references to the v3 SDK.
 */
public class UseV3SDKMigrator implements ISDKMigrator {

    File oldCProjectFile;
    File newCProjectFile;
    IProjectMigrationModel model;

    public UseV3SDKMigrator(IProjectMigrationModel model, File oldCProjectFile, File newCProjectFile) {
        this.oldCProjectFile = oldCProjectFile;
        this.newCProjectFile = newCProjectFile;
        this.model = model;
    }

    @Override
    public IStatus migrateSDK(IProgressMonitor monitor) {
        try {
            migrateFile(oldCProjectFile, newCProjectFile, "com.pelnelio.sdk.si8051.sls:2.0.0", "com.pelnelio.sdk.si8051.sls:3.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
            // This pass reads newCProjectFile, which the first pass wrote, so both replacements
            // build up in one file. A CoreException in the first pass skips this one.
            migrateFile(newCProjectFile, newCProjectFile, "com.pelnelio.sdk.si8051.external:2.0.0", "com.pelnelio.sdk.si8051.sls:3.0.0"); //$NON-NLS-1$ //$NON-NLS-2$ 
        } catch (CoreException e) {
            // Returned as a status; MigrationEngine logs a non-OK result and goes on with the
            // remaining projects.
            return Activator.reporter.newErrorStatus("Error migrating 8051 SDKs to v3", e); //$NON-NLS-1$
        }
        
        return Status.OK_STATUS;
    }

    private void migrateFile(File oldFile, File newFile, String oldId, String newId) throws CoreException {
        CProjectMigrator migrator = new CProjectMigrator(model, newFile);
        migrator.migrateTo(newFile, oldId, newId);
    }
}
