package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.TypeConversionUtils;
import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.preprocessor.IncludeScanner;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.StudioURLConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Utility methods for copying source files into a project and tracking
 * changes of their origin files.
 *
 */
public class ProjectSourceCopyUtils {

	// Create type once for re-use
	private static final IType STRING_TO_STRING_MAP = TypeRegistry.INSTANCE.realizeType("stringToStringMap");
	
	/**
	 * Listener notified when the origin of copied source files has changed.
	 *
	 */
	public static interface IFileChangedRunnable {
		
		/**
		 * Called with the origin files, per project, whose content changed
		 * since they were copied into the project.
		 */
		public void filesChanged(Map<IProject, File[]> newVersAvailable);
	}

	private static List<IFileChangedRunnable> runnables = new ArrayList<IFileChangedRunnable>();

	private static IResourceChangeListener listener;
	
	/**
	 * The workspace listener is registered on the first call only, and all runnables share it.
	 */
	public static void addCopiedFileChangedListener(IFileChangedRunnable runnable) {
		if (listener == null) {
			listener = new IResourceChangeListener() {			
				@Override
				public void resourceChanged(IResourceChangeEvent event) {
					handleResourceChanged(event);
				}
			};
			ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
		}
		synchronized (runnables) {
			runnables.add(runnable);
		}
		// Each registration rechecks every workspace project, so changes that happened while no
		// listener existed are reported too.
		doHandleResourcesChanged(ResourcesPlugin.getWorkspace().getRoot().getProjects());
	}
		
	private static void handleResourceChanged(IResourceChangeEvent event) {
		// Only POST_CHANGE events with a CHANGED root delta are handled. Of those, only projects
		// whose OPEN flag changed are rechecked.
		if (event.getType() != IResourceChangeEvent.POST_CHANGE || event.getDelta().getKind() != IResourceDelta.CHANGED) {
			return;
		}
		// Find projects that were opened or closed
		final List<IProject> projects = new ArrayList<IProject>();
		for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
			if (!(delta.getResource() instanceof IProject) || (delta.getFlags() & IResourceDelta.OPEN) == 0) {
				continue;
			}
			projects.add((IProject) delta.getResource());
		}
		doHandleResourcesChanged(projects.toArray(new IProject[0]));
	}
	
	private static void doHandleResourcesChanged(final IProject[] projects) {
		// Use a job to delay firing the event
		Job job = new Job("Notify listeners") {		
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Find the list of updated files, if any and update their source-state 
				// in the project's preferences so we don't claim they're all updated again
				Map<IProject, File[]> changedFileMap = new HashMap<IProject, File[]>();
				for (IProject project : projects) {
					// null means the project is closed and an empty array means nothing changed;
					// both are skipped.
					File[] newVersAvail = checkForChangedCopiedFilesAndRemove(project);
					if (newVersAvail == null || newVersAvail.length == 0) {
						continue;
					}
					changedFileMap.put(project, newVersAvail);
				}
				// If no files were changed, just return here
				if (changedFileMap.size() == 0) {
					return Status.OK_STATUS;			
				}
				// Run the listeners
				List<IFileChangedRunnable> currentRunnables;
				synchronized (runnables) {
					currentRunnables = new ArrayList<IFileChangedRunnable>(runnables);
				}
				for (IFileChangedRunnable runnable : currentRunnables) {
					// A failing listener is logged so the remaining listeners still get notified.
					try {
						runnable.filesChanged(changedFileMap);
					} catch (Exception e) {
						Activator.reporter.logException(e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(false);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// A one-second delay, and the root rule keeps this job from running alongside other
		// workspace-locked jobs while it rewrites project preferences.
		job.schedule(1000);
	}

	/**
	 * Checks if the origin files of files copied into the project have
	 * changed since they were copied, and removes the changed ones from the
	 * stored state.
	 * 
	 * @return The changed origin files, or null if the project is not open.
	 */
	private static File[] checkForChangedCopiedFilesAndRemove(IProject project) {
		final List<File> files = new ArrayList<File>();
		if (!project.isOpen()) {
			return null;
		}
		// Obtain map file => contentHash for the files disconnected from their
		// origin.
		Map<String, String> oldProps = loadChangedFilesValue(project);
		// Changed entries are removed from oldProps here, so storing it afterwards makes each
		// change get reported only once.
		checkForChangedCopiedFiles(files, oldProps);

		// Remove the changed files from the persistent map and update the value
		storeChangedFilesValue(project, oldProps);

		return files.toArray(new File[0]);
	}

	private static void storeChangedFilesValue(IProject project, Map<String, String> oldProps) {
		String prefValue = TypeConversionUtils.stringizeValue(STRING_TO_STRING_MAP, oldProps);
		// Must use the same key as loadChangedFilesValue.
		SLSProject.setProjectPreference(project, Activator.ID, "copiedFilesOriginState", prefValue);
	}

	private static Map<String, String> loadChangedFilesValue(IProject project) {
		String prefValue = SLSProject.getProjectPreference(project, Activator.ID, "copiedFilesOriginState");
		// Copied into a HashMap so callers can put and remove entries before storing it back.
		return new HashMap<String, String>((Map<String, String>) TypeConversionUtils.createValue(STRING_TO_STRING_MAP, prefValue));
	}

	public static void checkForChangedCopiedFiles(final List<File> files, Map<String, String> oldProps) {		
		// For each file that was disconnected from the origin,
		// check whether the file content changed since the
		// last time we checked.
		for (Iterator<Map.Entry<String, String>> iter = oldProps.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> fileHashEntry = iter.next();

			File file = new File(fileHashEntry.getKey());
			// Values must be decimal int strings as written by saveOriginFileState; any other
			// value makes parseInt throw NumberFormatException.
			int hash = Integer.parseInt(fileHashEntry.getValue());
			
			// A missing or unreadable origin yields state 0, so it is reported as changed unless
			// the stored hash was also 0.
			if (hash != getOriginFileState(file)) {
				files.add(file);
				// Remove it, so we only check that file once
				iter.remove();
			}
		}
	}

	public static void runCopySourceFiles(final Runnable runnable, IResource... resources) throws CoreException {
		if (resources.length == 0) {
			return;
		}
		// Only resources belonging to the first resource's project are copied.
		IProject project = resources[0].getProject();
		final IProjectHandle handle = Project.manager().getProjectHandle(project);
		if (handle == null) {
			return;
		}
		// All copies go into this one model, which is written to the project in a single job.
		final IProjectModel projModel = ProjectModelUtils.createExistingUserProjectModel(handle, ProjectModelUtils.createVariableLookup(handle), false /*not generated model*/);
		if (projModel == null) {
			return;
		}		
		// Add the files and their headers to the project model
		for (IResource resource : resources) {
			if (!resource.getProject().equals(project)) {
				// Only resources of the first resource's project are copied
				continue;
			}
			
			copyFileIntoProject(handle, projModel, resource);
		}
		// Update the project from the model
		WorkspaceJob job = new WorkspaceJob("Copying files...") {
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					ProjectModelUtils.updateProjectFromModel(projModel, handle, new CopyIntoWorkspaceOperationFactory());
					// Cancellation is only checked after the update, and the runnable runs only
					// when the update succeeded and the job was not cancelled.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (runnable != null) {
						runnable.run();
					}
					return Status.OK_STATUS;
				} catch (CoreException e) {
					// CoreExceptions propagate unchanged; anything else is wrapped with a message.
					throw e;
				} catch (Exception e) {
					throw Activator.reporter.newCoreException("File generation failed", e);
				}
			}
		};
		job.setUser(true);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * Copies passed in resource into the project.
	 * 
	 * @param handle
	 * @param projModel
	 * @param fileRes
	 */
	public static void copyFileIntoProject(IProjectHandle handle,
			final IProjectModel projModel, IResource fileRes) {
		// 1. Add file to project
		
		IPath fileLoc = fileRes.getLocation();
		addCopiedFileToProject(handle, projModel, fileLoc, fileRes.getProjectRelativePath(), false);
		// 2. Find include header files for the linked file and add them into project
		File[] headers = findHeaderFiles(fileLoc.toFile());
		for (File headerFile : headers) {
			// We copy headers into an inc folder relative to where the file resides
			IPath parentDir = fileRes.getProjectRelativePath().removeLastSegments(1);
			// Headers go to a sibling folder named after the source's folder plus "_inc", for
			// example src/foo/a.c puts x.h at src/foo_inc/x.h.
			String parentName = parentDir.segmentCount() == 0 ? handle.getProject().getName() : parentDir.lastSegment();
			IPath headerProjPath = parentDir.removeLastSegments(1).append(parentName + "_inc").append(headerFile.getName());

			// Don't add if header already exists in project
			if (!shouldAddHeader(handle.getProject(), headerFile, headerProjPath)) {
				continue;
			}
			addCopiedFileToProject(handle, projModel, new Path(headerFile.getAbsolutePath()), headerProjPath, true);
		}
	}

	private static boolean shouldAddHeader(IProject project, final File headerFile, final IPath headerProjPath) {
		
		final List<IFile> projectHeaders = new ArrayList<IFile>();
		try {
			project.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) throws CoreException {
					// Files are never descended into, folders are, and nonexistent resources are
					// pruned.
					if (!resource.exists()) {
						return false;
					}
					if (!(resource instanceof IFile)) {
						return true;
					}
					if (!resource.getName().equals(headerProjPath.lastSegment()) && !resource.getName().equals(headerFile.getName())) {
						return false;
					}
					projectHeaders.add((IFile) resource);
					return false;
				}
			});
		} catch (CoreException e) {
			Activator.reporter.logError("Failed to search for existing headers!", e);
			// If the project cannot be searched, the header is not added.
			return false;
		}
		if (projectHeaders.size() == 0) {
			// None yet, so ok to add
			return true;
		}
		try {
			// Header exist, compare contents now
			String headerFileContents = new String(FileUtils.readFileContents(headerFile, null));
			for (IFile projFile : projectHeaders) {
				String projFileContents = new String(FileUtils.readFileContents(projFile.getLocation().toFile(), null));
				// A header whose content matches any same-named project file is skipped. A
				// same-named file with different content does not prevent the add.
				if (headerFileContents.equals(projFileContents)) {
					// We have the same file, no need to add
					return false;
				}
			}
		} catch (IOException e) {
			Activator.reporter.logError("Failed to search for existing headers!", e);
			return false;
		}
		// Ok, the file doesn't exist in project, so it's ok to add
		return true;
	}

	private static File[] findHeaderFiles(File file) {
		IncludeScanner incScanner = new IncludeScanner();
		incScanner.scanFile(file);
		
		File parentFile = file.getParentFile();
		// Headers are looked up next to the file, one folder up, and in that folder's "inc". A
		// name found in several of these yields one entry per directory.
		File[] includeDirs = new File[] {
				parentFile,
				parentFile.getParentFile(),
				new File(parentFile.getParentFile(), "inc")
		};
		
		List<File> headerFiles = new ArrayList<File>();
		for (String headerName : incScanner.getUserIncludeNames()) {
			for (File incDir : includeDirs) {
				File headerFile = new File(incDir, headerName);
				if (!headerFile.isFile()) {
					continue;
				}
				headerFiles.add(headerFile);
			}
		}
		return headerFiles.toArray(new File[0]);
	}

	private static void addCopiedFileToProject(IProjectHandle handle, IProjectModel projModel, IPath systemPath, 
			IPath projectRelativePath, boolean isHeader) {
		MEntry oldFile = ProjectModelUtils.findEntry(projModel, projModel.getModel(), projectRelativePath);
		boolean isLinked = isFileFromLink(oldFile) || handle.getProject().getFile(projectRelativePath).isLinked(IResource.CHECK_ANCESTORS);
		// Missing entries and entries that are linked, directly or through a linked parent folder,
		// are copied. An existing non-linked entry is left as it is.
		if (!isLinked && oldFile != null) {
			// Don't overwrite files that are copied directly
			return;
		}
		IPath copiedPath = getNewProjectPath(handle, projectRelativePath);

		MFileContent newFile = ProjectModelUtils.findOrCreateFileContent(projModel, projModel.getModel(), copiedPath, systemPath.toString());
		// Copy request from user
		newFile.setLinked(false);
		
		// Records the origin's content hash at copy time as the baseline that
		// checkForChangedCopiedFiles later compares against.
		saveOriginFileState(handle, systemPath.toFile());
		
		// The include path is the copied file's folder as a project URL. It is added to every
		// configuration, once per copied header.
		IPath includePath = StudioURLConverter.formatStudioUrl("project", copiedPath.removeLastSegments(1).toString());
		
		for (MConfiguration config : projModel.getModel().getConfigurations()) {
			if (isHeader) {
				config.getIncludePaths().add(ProjectModelUtils.createMIncludePath(includePath.toString()));
			}
			// Only when getNewProjectPath fell back to a "copied_" path does the old linked path
			// still exist in the model, so it is excluded from every configuration.
			if (isLinked && !copiedPath.equals(projectRelativePath)) {
				// The copy went to a different path, so exclude the linked
				// file from the build; the newly copied file stays included
				config.getExcludedPaths().add(projectRelativePath.toString());
			}
		}
	}

	private static void saveOriginFileState(IProjectHandle handle, File originFile) {
		Map<String, String> oldProps = loadChangedFilesValue(handle.getProject());
		oldProps.put(originFile.getAbsolutePath(), String.valueOf(getOriginFileState(originFile)));
		storeChangedFilesValue(handle.getProject(), oldProps);
	}

	/**
	 * Computes general file state on the given file
	 * 
	 * @param originFile The file to compute a state on
	 * @return A hash of the file's content, or 0 if it is not a readable file.
	 *         A different state indicates the file has changed
	 */
	private static int getOriginFileState(File originFile) {
		if (!originFile.isFile()) {
			return 0;
		}
		
		try {
			String contents = new String(FileUtils.readFileContents(originFile, null));
			return contents.hashCode();
		} catch (IOException e) {
			Activator.reporter.logException(e);
			return 0;
		}
	}

	/**
	 * Reuses the same path when it holds no linked file or the link could be removed. If removal
	 * throws, every folder segment gets a "copied_" prefix, for example src/drv/a.c becomes
	 * copied_src/copied_drv/a.c, and a root-level a.c becomes copied_project_src/a.c.
	 */
	private static IPath getNewProjectPath(IProjectHandle handle, IPath oldProjRelFile) {
		IFile file = handle.getProject().getFile(oldProjRelFile);
		try {
			// A file in a linked folder has no link of its own to remove: it takes the renamed path.
			if (file.isLinked() || !file.isLinked(IResource.CHECK_ANCESTORS)) {
				handleOldFile(handle, oldProjRelFile);
				// Reuse existing path
				return oldProjRelFile;
			}
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		return getRenamedProjectPath(oldProjRelFile);
	}

	/**
	 * The path a copy takes when it cannot take the place of the file it copies: that of a file in
	 * a linked folder, or of a linked file whose link could not be removed.
	 */
	public static IPath getRenamedProjectPath(IPath oldProjRelFile) {
		String[] segments = oldProjRelFile.removeLastSegments(1).segments();
		IPath newPath = new Path(segments.length == 0 ? "copied_project_src" : "");
		for (String segment : segments) {
			newPath = newPath.append("copied_" + segment);
		}
		return newPath.append(oldProjRelFile.lastSegment());
	}

	private static void handleOldFile(IProjectHandle handle, IPath projectRelativePath) throws CoreException {
		IFile file = handle.getProject().getFile(projectRelativePath);
		// delete(false, ...) removes only the link, not its target, and does not force. A resource
		// out of sync with the file system makes it throw, which sends the caller to the renamed
		// path.
		if (file.exists() && file.isLinked()) {
			// Remove the existing linked file
			file.delete(false, new NullProgressMonitor());
		}
	}
	
	/**
	 * Returns whether the file is from a linked file. This method checks the
	 * file as well as all parent folders, all the way up until no folders exist
	 * any more.
	 * 
	 * @param file
	 *            The file to check
	 * @return Whether the file or any of its parent folders is linked
	 */
	public static boolean isFileFromLink(MEntry file) {
		// The recursion ends at the project or at null. A linked MContent answers true;
		// otherwise entries defer to their container.
		if (file == null || file instanceof MProject) {
			return false;
		}
		if (file instanceof MContent && ((MContent) file).isLinked()) {
			return true;
		}
		if (file.eContainer() instanceof MEntry) {
			return isFileFromLink((MEntry) file.eContainer());
		}
		return false;
	}

}
