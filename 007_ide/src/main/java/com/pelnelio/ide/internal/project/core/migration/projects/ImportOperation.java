/*
 * Copies elements from an import structure provider into the workspace inside a single workspace
 * run that uses AVOID_UPDATE. Each listed element is mapped to a destination below containerPath.
 * Folders are created and walked recursively; files are created, or replaced once the overwrite
 * query agrees, and then passed to each post processor. An ALL or NO_ALL answer is remembered for
 * the rest of the run. Cancellation surfaces as InterruptedException and workspace failures as
 * InvocationTargetException.
 */
package com.pelnelio.ide.internal.project.core.migration.projects;

import com.pelnelio.ide.internal.project.core.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Imports files and folders from a structure provider into a workspace container. After a file is
 * written, every post processor is run on it.
 */
public class ImportOperation implements IRunnableWithProgress {

	private final IPath containerPath;
	private final Object source;
	private final IImportStructureProvider provider;
	private final IOverwriteQuery overwriteQuery;
	/**
	 * The top-level elements; each one gets one unit of progress, and a folder among them is
	 * imported with all of its contents.
	 */
	private final List<?> filesToImport;
	private final List<IImportFilePostProcessor> processors;
	/**
	 * False by default, so existing files go to the overwrite query.
	 */
	private boolean overwriteResources;
	/**
	 * True by default; see setCreateContainerStructure.
	 */
	private boolean createContainerStructure = true;
	/** Set once the query answers ALL or NOALL, so it is not asked again. */
	private String standingAnswer;

	public ImportOperation(IPath containerPath, Object source, IImportStructureProvider provider,
			IOverwriteQuery overwriteQuery, List<?> filesToImport, List<IImportFilePostProcessor> processors) {
		this.containerPath = containerPath;
		this.source = source;
		this.provider = provider;
		this.overwriteQuery = overwriteQuery;
		this.filesToImport = filesToImport;
		this.processors = processors != null ? processors : new ArrayList<IImportFilePostProcessor>();
	}

	/** Existing files are replaced without asking the overwrite query. */
	public void setOverwriteResources(boolean overwriteResources) {
		this.overwriteResources = overwriteResources;
	}

	/**
	 * With true, each file keeps its full source path below the container; with false, its path
	 * relative to the source.
	 */
	public void setCreateContainerStructure(boolean createContainerStructure) {
		this.createContainerStructure = createContainerStructure;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The workspace runnable cannot throw InterruptedException, so the exception is carried
		// out through this array and rethrown after the run.
		final InterruptedException[] interrupted = new InterruptedException[1];
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			// The workspace root is the scheduling rule, so the whole workspace is locked for the
			// import.
			workspace.run(m -> {
				SubMonitor sub = SubMonitor.convert(m, "Importing", filesToImport.size());
				try {
					for (Object element : filesToImport) {
						importElement(element, sub.split(1));
					}
				} catch (InterruptedException e) {
					interrupted[0] = e;
				}
			}, workspace.getRoot(), IWorkspace.AVOID_UPDATE, monitor != null ? monitor : new NullProgressMonitor());
		} catch (OperationCanceledException e) {
			// A cancel inside the workspace run is reported the same way as a cancel from the
			// overwrite query.
			throw new InterruptedException(e.getMessage());
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
		if (interrupted[0] != null) {
			throw interrupted[0];
		}
	}

	private IPath getDestinationPath(Object element) {
		IPath elementPath = new Path(provider.getFullPath(element));
		if (createContainerStructure) {
			// Example: container /proj and element C:/src/a.c give /proj/src/a.c; the device is
			// dropped so that the path can be appended.
			return containerPath.append(elementPath.setDevice(null));
		}
		IPath sourcePath = new Path(provider.getFullPath(source));
		// Example: source /src and element /src/lib/a.c give /proj/lib/a.c.
		return containerPath.append(elementPath.makeRelativeTo(sourcePath));
	}

	private void importElement(Object element, IProgressMonitor monitor) throws CoreException, InterruptedException {
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath destination = getDestinationPath(element);
		if (provider.isFolder(element)) {
			// A one-segment path names a project, not a folder, so no folder is created for it.
			if (destination.segmentCount() > 1) {
				createFolders(root.getFolder(destination));
			}
			List<?> children = provider.getChildren(element);
			// Each child gets one unit of this element's share of the progress.
			SubMonitor sub = SubMonitor.convert(monitor, children.size());
			for (Object child : children) {
				importElement(child, sub.split(1));
			}
			return;
		}
		IFile file = root.getFile(destination);
		// Parents are created before the file; createFolders stops at the project, which this
		// operation never creates.
		createFolders(file.getParent());
		if (file.exists() && !overwriteResources) {
			// Once ALL or NO_ALL has been given, that answer replaces the query; with ALL, the
			// file is then replaced below.
			String answer = standingAnswer != null ? standingAnswer : overwriteQuery.queryOverwrite(destination.toString());
			// CANCEL stops the whole import, including files not yet visited.
			if (IOverwriteQuery.CANCEL.equals(answer)) {
				throw new InterruptedException();
			}
			if (IOverwriteQuery.ALL.equals(answer) || IOverwriteQuery.NO_ALL.equals(answer)) {
				standingAnswer = answer;
			}
			if (IOverwriteQuery.NO.equals(answer) || IOverwriteQuery.NO_ALL.equals(answer)) {
				return;
			}
		}
		InputStream contents = provider.getContents(element);
		// An unreadable file is logged and skipped, and the import goes on with the next element.
		if (contents == null) {
			Activator.reporter.logError("cannot read " + provider.getFullPath(element));
			return;
		}
		try {
			if (file.exists()) {
				// FORCE writes even when the workspace is out of sync with the disk; KEEP_HISTORY
				// saves the old contents to local history.
				file.setContents(contents, IResource.FORCE | IResource.KEEP_HISTORY, monitor);
			} else {
				file.create(contents, true, monitor);
			}
		} catch (CoreException e) {
			throw e;
		} finally {
			try {
				// The stream is closed whether or not the write failed.
				contents.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		// Post processors run only for files that were actually written, never for skipped ones.
		for (IImportFilePostProcessor processor : processors) {
			processor.process(file, monitor);
		}
	}

	private void createFolders(IContainer container) throws CoreException {
		// Recursion stops at a container that already exists, or at a project or the root, since
		// neither is a folder.
		if (container.exists() || !(container instanceof IFolder)) {
			return;
		}
		// The parent is created first, so each folder is created under one that already exists.
		createFolders(container.getParent());
		((IFolder) container).create(true, true, null);
	}
}
