/*
 * Import steps that work on one import descriptor: the first fills it in under a progress monitor,
 * and the second writes the import report from it.
 */
package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IImportProjectEngine {

	void setupImportDescriptor(IImportProjectDescriptor importProjectDesc, IProgressMonitor monitor) throws CoreException;

	void writeImportReport(IImportProjectDescriptor importProjectDesc) throws CoreException;
}
