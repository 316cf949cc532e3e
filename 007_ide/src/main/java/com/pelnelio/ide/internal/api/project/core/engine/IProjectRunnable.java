package com.pelnelio.ide.internal.api.project.core.engine;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface defines an interface allowing project resource or project model changes to be grouped into a generic, project specific context.
 * This allows all modfications made by the implementation of {@link #run(IProgressMonitor)} to be batched into the same batch operation.
 */
public interface IProjectRunnable {
	
	/**
	 * All changes made within one call belong to the same batch; failures surface as
	 * CoreException.
	 */
	public void run(IProgressMonitor monitor) throws CoreException;
}
