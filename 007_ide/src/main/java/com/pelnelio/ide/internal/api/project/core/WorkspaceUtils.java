package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.project.core.Activator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;

/**
 * An internal class that contains useful utility methods for operating on the
 * user's workspace.
 */
public final class WorkspaceUtils {

	protected WorkspaceUtils() {
	}
	
	/**
	 * Returns the Eclipse <code>IResource</code> object, either by adapting
	 * the given object or returning it if it is already a
	 * <code>IResource</code>.
	 * @param obj - the object being selected or resolved.  If the object is an
	 * <code>IResource</code> object this <code>IResource</code> object is used.  If
	 * the object is an adaptable resource, the call will use Eclipse
	 * <code>IAdapterFactory</code> code to attempt to find a
	 * <code>IResource</code>.
	 * @return <code>IResource</code> - the workspace resource for the given object or
	 * <code>null</code> if it could not be resolved.
	 */
	public static IResource getResourceFromObject(final Object obj)
	{
		IResource rsrc = null;
		if (obj instanceof IResource)
			rsrc = (IResource)obj;
		else if (obj instanceof IAdaptable)
			rsrc = ((IAdaptable)obj).getAdapter(IResource.class);
		else
			rsrc = Platform.getAdapterManager().getAdapter(obj, IResource.class);
		return rsrc;
	}

	/**
	 * This method returns a map containing all the projects and their names
	 * within the workspace. The map returned is keyed by the project name,
	 * and the value of each entry is the project.
	 * @return <code>Map</code> - map containing all projects within the workspace.
	 */
	public static Map<String, IProject> getAllProjectsInWorkspace() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Map<String, IProject> projMap = new HashMap<String, IProject>();
		// Projects whose handles do not exist are skipped. Keys are lower-cased, so lookups must
		// lower-case the name first.
		IProject projs[] = root.getProjects(IContainer.INCLUDE_HIDDEN);
		for (IProject proj : projs) {
			if (proj.exists())
				projMap.put(proj.getName().toLowerCase(), proj);
		}
		// Merged last, so a name found by both scans keeps the directory-scan handle. Every
		// subdirectory of the workspace location becomes a key, project or not.
		projMap.putAll(getHiddenProjectsInWorkspace());
		return projMap;
	}
	
	/**
	 * This method takes a project name and directory path and returns a unique variation
	 * on the project name that does not conflict with any existing project (open,
	 * closed, hidden) in the workspace. The returned name format is "<u>name</u>_NN"
	 * where <i>NN</i> is an incrementing number. May return a name that conflicts
	 * with an existing file system object (but not a project, of course).
	 * @param projName - the project name being checked to determine uniqueness.
	 * @param projDir - the project directory used to also check project name
	 * uniqueness. <code>null</code> to indicate that there is no existing project directory.
	 * @return <code>String</code> - a unique project name or the given project name if it is
	 * already a unique.
	 */
	public static String getUniqueProjectName(final String projName, final IPath projDir)
	{
		// Copied because directory entries are added below and the map must stay unchanged.
		Set<String> projSet = new HashSet<String>(getAllProjectsInWorkspace().keySet());
		if (projDir != null)
		{
			// list() returns null when projDir is not a readable directory, and then no names are
			// added. Existing entries in projDir count as taken, so a new project folder avoids
			// them.
			final String dirFiles[] = projDir.toFile().list();
			if (dirFiles != null) {
				for (String file : dirFiles) {
					projSet.add(file.toLowerCase());
				}
			}
		}
		
		// The check ignores case but the returned name keeps the given casing: if "blinky" is
		// taken, "Blinky" yields "Blinky_2".
		if (projSet.contains(projName.toLowerCase()))
		{
			// A project already exists with the given project name so we must find alternative name
			// Given the project named "name", search and return the next unique project name starting at
			// "name_2", "name_3", "name_4", etc.  Start trying variations from name_2 up to name_100.
			for (int i = 2; i <= 100; i++)
			{
				final String newProjName = projName + '_' + i;
				if (!projSet.contains(newProjName.toLowerCase()))
					return newProjName;
			}
			// For whatever reason, if a unique project name could not be found then we will simply return
			// the original project name and expect the next step in the project creation to handle the error.
		}
		
		// Return the original project name as it is unique
		return projName;
	}
	
	/**
	 * This method will return a Map of hidden projects, i.e. projects that are invisible in
	 * Studio IDE because they exist on the file system, but have no project descriptor .project.
	 * Map keys are project names in lower case for comparisons, and value is <code>IProject</code>.
	 * @return <code>Map</code> - map of directory names in the workspace location to their projects.
	 */
	public static Map<String, IProject> getHiddenProjectsInWorkspace()
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Map<String, IProject> projMap = new HashMap<String, IProject>();
		// Inspect all projects in the workspace file system locally to find hidden projects
		// unknown to the Eclipse workspace file system
		File wds[] = root.getLocation().toFile().listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return (file.isDirectory() && file.exists());
			}
		});
		
		for (File wd : wds) {
			final IProject proj = root.getProject(wd.getName());
			if (proj != null)
				projMap.put(wd.getName().toLowerCase(), proj);
		}		
		return projMap;
	}

	/**
	 * Copy file sub-method.
	 * @param source - the source file.
	 * @param file - the destination file.
	 * @param progressMonitor - the Eclipse progress monitor.
	 * @throws CoreException if the source file could not be opened.
	 */
	public static void copyFile(File source, IFile file, IProgressMonitor progressMonitor) throws CoreException {
		InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(source));
		} catch (final Exception ex) {
			throw Activator.reporter.newCoreException("cannot open " + source, ex);
		}
		try {
			if (file.exists()) {
				// IFile.create fails if the resource already exists, so an existing file is deleted
				// first. With force set to false, both calls fail if the resource is out of sync with
				// the file system.
				file.delete(false, new NullProgressMonitor());
			}
			file.create(is,false, progressMonitor);
	
			// Cancellation is checked only after the file has been written, so a canceled copy still
			// leaves the new file in place.
			if (progressMonitor.isCanceled()) throw new OperationCanceledException();
	
		
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
	}

}
