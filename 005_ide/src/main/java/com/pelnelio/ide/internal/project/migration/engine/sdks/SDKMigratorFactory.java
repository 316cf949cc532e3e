package com.pelnelio.ide.internal.project.migration.engine.sdks;

import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;
import com.pelnelio.ide.internal.project.migration.engine.IMigrationSdkConfig;

import java.io.File;

/**
 * Creates an ISDKMigrator to handle SDK migration based on a project model and on
 * the selected SDK migration option.
 */
public class SDKMigratorFactory {

    /**
     * The option must be set, since switching on a null enum throws NullPointerException.
     * LOCATE_AND_USE_ORIGINAL_SDK also needs the original SDK path, as new File rejects null. Any
     * other option yields null.
     */
    public static ISDKMigrator createMigrator(IProjectMigrationModel model, IMigrationSdkConfig sdkConfig) {
        File cproject = model.getCProjectFile();
        //the migrated .cproject is presumed to exist at this point
        File newCProject = model.getMigratedProjectPath().append(".cproject").toFile(); //$NON-NLS-1$

        switch (sdkConfig.getMigrateSdk()) {
            case SWITCH_TO_NEW_SDK:
                return new UseV3SDKMigrator(model, cproject, newCProject);
            case INSTALL_AND_USE_ORIGINAL_SDK:
                return new InstallNewSDKMigrator(model);
            case LOCATE_AND_USE_ORIGINAL_SDK:
                return new AddExistingSDKMigrator(model, new File(sdkConfig.getOriginalSdkPath()), cproject, newCProject);
            case LEAVE_PROJECT_SETTINGS_ALONE:
                return new NoOpSDKMigrator();
            default:
                return null;
        }

    }
}
