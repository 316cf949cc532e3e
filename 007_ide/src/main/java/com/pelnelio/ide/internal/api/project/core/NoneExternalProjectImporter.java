/*
 * Stands in as an importer that recognizes nothing. Scanning any root yields an empty array, and
 * the import message is always the platform's cancel status. Building an import model throws
 * IllegalStateException, so callers must not reach that step with this importer.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.project.core.model.MProject;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * "None" production implementation.
 */
public final class NoneExternalProjectImporter implements IExternalProjectImporter {

	@Override
	public ImportProjectRecord[] findProjects(File importRoot) {
		// A zero-length array rather than null, so callers can loop over the result without a null
		// check.
		return new ImportProjectRecord[0];
	}

	@Override
    public MProject createImportModel(IImportProjectDescriptor importDescr, IProgressMonitor m)  throws CoreException {
		throw new IllegalStateException();
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter#getSuperExternalProjectTypeId()
	 */
	@Override
    public String getSuperExternalProjectTypeId() {
		// Null means this importer reports no parent external project type.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter#getImportMessage(com.pelnelio.ide.internal.api.project.core.ImportMode)
	 */
	@Override
    public IStatus getImportMessage(ImportMode importMode) {
        return Status.CANCEL_STATUS;
    }
}
