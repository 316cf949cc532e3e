/*
 * Strategy for leaving SDK settings as they are: migrateSDK does nothing and always returns OK.
 */
package com.pelnelio.ide.internal.project.migration.engine.sdks;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NoOpSDKMigrator implements ISDKMigrator {

    @Override
    public IStatus migrateSDK(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }
}
