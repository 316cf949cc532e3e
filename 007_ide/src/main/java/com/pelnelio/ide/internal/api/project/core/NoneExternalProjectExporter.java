package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of IExternalProjectExporter used when no project export is supported.
 *
 */
public class NoneExternalProjectExporter implements IExternalProjectExporter {

    @Override
    public String getFileExtension() {
        // An empty extension is returned because there is no export format.
        return ""; //$NON-NLS-1$
    }

    @Override
    public void exportContents(IExportProjectDescriptor exportDesc, IProgressMonitor monitor) throws CoreException {
        // Export is not supported; this always throws IllegalStateException.
        createExportContents(exportDesc, monitor);
    }

    @Override
    public String createExportContents(IExportProjectDescriptor exportDesc, IProgressMonitor monitor) throws CoreException {
        // Every call throws an unchecked IllegalStateException, never a CoreException.
        throw new IllegalStateException();
    }
}
