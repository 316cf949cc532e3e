/*
 * One SDK migration strategy for a project, which reports its outcome as a status.
 */
package com.pelnelio.ide.internal.project.migration.engine.sdks;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ISDKMigrator {

    public IStatus migrateSDK(IProgressMonitor monitor);
}
