package com.pelnelio.ide.internal.api.project.core.creator;

import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * This interface represents the methods of an object that is responsible for creating
 * or converting an Eclipse project.
 */
public interface IProjectHandler extends ITemplateContext
{	
	/**
	 * @return <code>IWriteableProjectDescriptor</code> - Returns the handle to the
	 * internal project descriptor object used by this project handler. Going
	 * through the project creation process may modify the internal descriptor object.
	 */
	public IWriteableProjectDescriptor getProjectDescriptor();
	
	/**
	 * Returns the project currently being created.
	 * @return <code>IProject</code> - project currently being created/imported.
	 */
	@Override
	public IProject getProject();
	
	/**
	 * This method invokes the project creation or conversion operation using the
	 * information initialized to the object. This process is allowed to take a
	 * considerable amount of time to complete and as-such it is intended to be
	 * processed in a separate thread.  Once completed the project should represent
	 * what the user initialized the internal project descriptor object with.
	 * <p/>
	 * The <code>progressMonitor</code> object provided to this method should not be
	 * null.
	 * @param progressMonitor - the Eclipse progress monitor object.
	 * @throws CoreException - on any error that occurs during project creation.
	 * @throws OperationCanceledException - if the operation was canceled.
	 */
	public void createOrConvertProject(final IProgressMonitor progressMonitor) throws CoreException, OperationCanceledException;
	
	/**
	 * This method supplies the project handle object for this
	 * @return IProjectHandle - the project handle initialized during the
	 * creation or import of a project.  The value returned may be null if
	 * the project creation or import failed for any reason.
	 */
	@Override
	public IProjectHandle getProjectHandle();
	
	/**
	 * Path of the resource to open once the project exists. In BaseProjectHandler it is null when
	 * the descriptor is not a new-project descriptor, when there is no template, or when the
	 * template's initiallyOpenedResource property is empty. Template variables in the path are
	 * substituted from the variable map, so call this after the template has run.
	 */
	public IPath getInitiallyOpenedResource();
}
