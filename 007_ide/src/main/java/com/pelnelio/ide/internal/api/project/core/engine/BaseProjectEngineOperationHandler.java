/*
 * Turns project engine operations into runnables and carries out the file and folder work of those
 * operations on the Eclipse project behind the stored handle. createRunnable matches each
 * operation type to a runnable that later calls the matching handle method on the handler passed
 * in, so the configuration-setting handlers it dispatches to are supplied by subclasses. The link,
 * copy and create-folder handlers share touchedResources, a set of project paths already processed
 * by this handler, so a repeated operation for the same path is skipped. Those same handlers first
 * create missing parent folders through createParents, and file links under the current
 * configuration's SDK or toolchain installation are rewritten to start with a path variable.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ResourceFilterInfo;
import com.pelnelio.ide.internal.api.project.core.WorkspaceUtils;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddIncludePathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryFileSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryPathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddMacroDefinitionSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddModuleReferenceOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectDefinedModuleOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectResourceFilterOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddSourceFolderToConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddToolOptionOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CopyProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CreateProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ExcludeResourceFromConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IncludeResourceIntoConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ReportErrorOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ResetModuleReferencesOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationOutputBaseNameOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPostbuildStepOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPrebuildStepOperation;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This base class implements the processing of the operations in the project
 * engine. Each {@link IProjectEngineOperation} is dispatched to its own handle
 * method in this class. This class supports the IProject file and folder details.
 */
public abstract class BaseProjectEngineOperationHandler implements IProjectEngineOperationHandler {

	/**
	 * The project handle that called this handler
	 */
	private IProjectHandle		handle;

	/**
	 * All resources in the project that have already been touched by this run. Reduces duplicate
	 * operations.
	 */
	private Set<IPath>			touchedResources;

	/**
	 * Creates an operation handler for the given project handle.
	 * 
	 */
	public BaseProjectEngineOperationHandler(IProjectHandle handle) {
		this.handle = handle;
		// Starts empty for each handler, so duplicate suppression only spans the operations run
		// through this one instance.
		touchedResources = new HashSet<IPath>();
	}

	/**
	 * Called by the engine to retrieve the project handle used to create this handler.
	 */
	@Override
	public IProjectHandle getProjectHandle() {
		return handle;
	}

	/**
	 * Each branch only wraps the operation; nothing runs until the engine calls run with a
	 * monitor, and the runnable calls the handler argument rather than this object. Branches are
	 * tried in order, so if an operation were a subtype of an earlier-listed type, the earlier
	 * branch would take it.
	 */
	@Override
	public IProjectRunnable createRunnable(final IProjectEngineOperationHandler handler, final IProjectEngineOperation op) {
		if ((op instanceof ReportErrorOperation)) {
			final ReportErrorOperation operation = (ReportErrorOperation)op;
			// The cast value and the handler are captured as finals so the anonymous runnable can
			// use them when it runs later.
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleReportError(operation, monitor);
				}
			};
		}
		else if ((op instanceof CopyProjectFileOperation)) {
			final CopyProjectFileOperation operation = (CopyProjectFileOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleCopyProjectFileOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof CreateProjectFolderOperation)) {
			final CreateProjectFolderOperation operation = (CreateProjectFolderOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleCreateProjectFolderOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof LinkProjectFileOperation)) {
			final LinkProjectFileOperation operation = (LinkProjectFileOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleLinkProjectFileOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof LinkProjectFolderOperation)) {
			final LinkProjectFolderOperation operation = (LinkProjectFolderOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleLinkProjectFolderOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddProjectResourceFilterOperation)) {
			final AddProjectResourceFilterOperation operation = (AddProjectResourceFilterOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddProjectResourceFilterOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddSourceFolderToConfigurationOperation)) {
			final AddSourceFolderToConfigurationOperation operation = (AddSourceFolderToConfigurationOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddSourceFolderToConfigurationOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof ExcludeResourceFromConfigurationOperation)) {
			final ExcludeResourceFromConfigurationOperation operation = (ExcludeResourceFromConfigurationOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleExcludeResourceFromConfigurationOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof IncludeResourceIntoConfigurationOperation)) {
			final IncludeResourceIntoConfigurationOperation operation = (IncludeResourceIntoConfigurationOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleIncludeResourceIntoConfigurationOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof SetConfigurationOutputBaseNameOperation)) {
			final SetConfigurationOutputBaseNameOperation operation = (SetConfigurationOutputBaseNameOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleSetConfigurationOutputBaseNameOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof SetConfigurationPrebuildStepOperation)) {
			final SetConfigurationPrebuildStepOperation operation = (SetConfigurationPrebuildStepOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleSetConfigurationPrebuildStepOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof SetConfigurationPostbuildStepOperation)) {
			final SetConfigurationPostbuildStepOperation operation = (SetConfigurationPostbuildStepOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleSetConfigurationPostbuildStepOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddIncludePathSettingOperation)) {
			final AddIncludePathSettingOperation operation = (AddIncludePathSettingOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddIncludePathSettingOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddMacroDefinitionSettingOperation)) {
			final AddMacroDefinitionSettingOperation operation = (AddMacroDefinitionSettingOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddMacroDefinitionSettingOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddToolOptionOperation)) {
			final AddToolOptionOperation operation = (AddToolOptionOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddToolOptionOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddLibraryPathSettingOperation)) {
			final AddLibraryPathSettingOperation operation = (AddLibraryPathSettingOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddLibraryPathSettingOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddLibraryFileSettingOperation)) {
			final AddLibraryFileSettingOperation operation = (AddLibraryFileSettingOperation)op;
			return new IProjectRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddLibraryFileSettingOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof ResetModuleReferencesOperation)) {
			final ResetModuleReferencesOperation operation = (ResetModuleReferencesOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleResetModuleReferencesOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddModuleReferenceOperation)) {
			final AddModuleReferenceOperation operation = (AddModuleReferenceOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddModuleReferenceOperation(operation, monitor);
				}
			};
		}
		else if ((op instanceof AddProjectDefinedModuleOperation)) {
			final AddProjectDefinedModuleOperation operation = (AddProjectDefinedModuleOperation)op;
			return new IProjectRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					handler.handleAddProjectDefinedModuleOperation(operation, monitor);
				}
			};
		}
		// Reached when no branch matched, including a null operation, since instanceof is false
		// for null.
		throw new UnsupportedOperationException("Unhandled operation: " + op);
	}

	/**
	 * Handles {@link ReportErrorOperation} by logging an exception built from the operation's entry and exception.
	 * 
	 * @param operation
	 * @param monitor
	 * @throws CoreException
	 */
	@Override
	public void handleReportError(ReportErrorOperation operation, IProgressMonitor monitor) throws CoreException {
		// Generate appropriate message
		String msg = null;
		// When the entry or its name is null, msg stays null and is passed on as such, so the
		// logged exception relies on the wrapped exception for its detail.
		if ((operation.getEntry() != null) && (operation.getEntry().getName() != null)) {
			msg = "Problem with " + operation.getEntry().getName();
		}
		
		Activator.reporter.logException(Activator.reporter.newCoreException(msg, operation.getException()));
	}

	@Override
	public void handleLinkProjectFileOperation(LinkProjectFileOperation operation, IProgressMonitor monitor) throws CoreException {
		// make sure it's not already touched.
		IPath prjPath = operation.getProjectPath();
		// Set.add returns false when the path is already present, so a second link for the same
		// path returns before any monitor work. The path is recorded before the link is made, so a
		// failed attempt is not retried by a later operation for that path.
		if (!touchedResources.add(prjPath))
			return;
		// Three units: parent creation, removal of an old link, and the new link.
		monitor.beginTask("", 3);
		createParents(prjPath, new SubProgressMonitor(monitor, 1));
		IFile file = handle.getProject().getFile(prjPath);
		// An existing link is removed so it can be re-created with the new content; an existing
		// regular file is kept, because the exists check below then skips all linking.
		if (file.exists() && file.isLinked()) {
			// remove di facto link
			file.delete(false, new SubProgressMonitor(monitor, 1));
		}
		if (!file.exists()) {

			// Check if we can form the path relative to the variables STUDIO_SDK_LOC and STUDIO_TOOLCHAIN_LOC.
			// If that is possible, we do that.
			
			int updateFlags = IResource.REPLACE | IResource.ALLOW_MISSING_LOCAL;

			if (operation.isVirtual()) {
				updateFlags = updateFlags | IResource.VIRTUAL;
			}
			
			URI uri = operation.getContentURI();
			// See if we can compute it relative to SDK or toolchain
			URI variableRelativeUri = null;
			IProjectHandle prj = getProjectHandle();
			if (prj != null) {
				IBuildConfiguration cfg = prj.getCurrentConfiguration();
				if (cfg != null) {
					if (variableRelativeUri == null) {
						try {
							// The SDK is tried first and the toolchain only when the SDK gave no
							// match; a CoreException from reading either entity from the
							// configuration is dropped and leaves variableRelativeUri null.
							variableRelativeUri = resolveLinkRelativeTo(cfg.getSdk(), 
									"STUDIO_SDK_LOC", uri);
						} catch (CoreException e) {
							// ignore
						}
					}
					if (variableRelativeUri == null) {
						try {
							variableRelativeUri = resolveLinkRelativeTo(cfg.getToolchain(), 
									"STUDIO_TOOLCHAIN_LOC", uri);
						} catch (CoreException e) {
							// ignore
						}
					}
				}
			}
			// With a match the link is made against the variable-based URI, for example
			// STUDIO_SDK_LOC/inc/a.h instead of the absolute file URI.
			if (variableRelativeUri != null) {
				uri = variableRelativeUri;
			}
			file.createLink(uri, updateFlags, new SubProgressMonitor(monitor, 1));

			// The check is skipped when a variable URI was used. Because REPLACE is set, the
			// second createLink replaces the first; if the path cannot be resolved, the
			// IOException is only printed and the first link stays.
			if ( (variableRelativeUri == null) &&
				 (!file.getRawLocationURI().equals(uri))) {
				// the link did not end up at the given URI; link to the resolved path instead
				try {
					IPath path = URIUtils.resolveURIToPath(operation.getContentURI());
					file.createLink(path, updateFlags, new SubProgressMonitor(monitor, 1));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		monitor.done();
	}

	/**
	 * Works on URI strings: with an installation path whose file URI is file:/opt/sdk/ and a
	 * content URI file:/opt/sdk/inc/a.h, the prefix matches and the result is the relative URI
	 * STUDIO_SDK_LOC/inc/a.h. It returns null when the installation path cannot be read (after
	 * logging it), when the content URI does not start with the installation URI, or when the
	 * rewritten string is not a valid URI.
	 */
	private <Descriptor extends IDescriptor> URI resolveLinkRelativeTo(IInstallableEntity<Descriptor> ent, String variable, URI uri) {
		// See if we can compute it relative to the installation path
		IPath installPath;
		try {
			installPath = ent.getInstallationPath();
		} catch (IOException e) {
			Activator.reporter.logError("Failed to get installation path for ID: " + ent.getId(), e);
			return null;
		}
		// File.toURI ends the string with a slash only when the path is an existing directory,
		// which decides whether the variable is followed by a single slash.
		String installUriStr = installPath.toFile().toURI().toString();
		String uriStr = uri.toString();
		if (uriStr.startsWith(installUriStr)) {
			uriStr = uriStr.replace(installUriStr, variable + '/');
			URI uriTmp;
			try {
				uriTmp = new URI(uriStr);
			} catch (URISyntaxException e) {
				return null;
			}
			return uriTmp;
		}
		return null;
	}

	@Override
	public void handleLinkProjectFolderOperation(LinkProjectFolderOperation operation, IProgressMonitor monitor) throws CoreException {
		// make sure it's not already touched.
		IPath prjPath = operation.getProjectPath();
		// Same duplicate rule as for file links: an already-touched path returns at once and is
		// never re-linked.
		if (!touchedResources.add(prjPath))
			return;
		// Three units: parent creation, removal of an old folder, and creation of the new one.
		monitor.beginTask("Linking " + prjPath, 3);
		createParents(prjPath, new SubProgressMonitor(monitor, 1));
		IFolder folder = handle.getProject().getFolder(operation.getProjectPath());
		URI uri = operation.getContentURI();
		// A relative URI is only printed; processing goes on with it unchanged.
		if (!uri.isAbsolute()) {
			System.out.println(uri);
		}
		// An existing folder is removed when it is a link, or when it is a real folder but a
		// virtual one is requested, so it can be re-created in the requested form. An existing
		// real folder with a non-virtual request is left as is.
		if (folder.exists() &&
				((folder.isLinked()) || (!folder.isVirtual() && operation.isVirtual()))) {
			folder.delete(false, new SubProgressMonitor(monitor, 1));
		}
		if (!folder.exists()) {
			try {
				// A virtual folder has no location, so the content URI is not used in this branch.
				if (operation.isVirtual()) {
					folder.create(IResource.VIRTUAL, true, new SubProgressMonitor(
							monitor, 1));
				}
				else {
					// REPLACE is not set here, because any existing folder was already deleted
					// above.
					int updateFlags = IResource.ALLOW_MISSING_LOCAL;
					try {
						// If linking by URI fails, the folder is linked to a file system path
						// resolved from the content URI. An IOException from that resolution is
						// wrapped in a CoreException, and a second CoreException is rethrown.
						folder.createLink(uri, updateFlags, new SubProgressMonitor(monitor, 1));
					}
					catch (CoreException e) {
						// fall back to linking the resolved file system path
						try {
							IPath path = URIUtils.resolveURIToPath(operation.getContentURI());
							folder.createLink(path, updateFlags, new SubProgressMonitor(monitor, 1));
						}
						catch (IOException e1) {
							throw Activator.reporter.newCoreException("cannot link " + operation.getContentURI(), e1);
						}
						catch (CoreException e1) {
							throw e1;
						}
					}
				}
			}
			catch (IllegalArgumentException e) {
				// An IllegalArgumentException from creating or linking is turned into a
				// CoreException naming the project path.
				throw Activator.reporter.newCoreException("cannot create folder " + prjPath, e);
			}
		}
		monitor.done();
	}

	/**
	 * Creates parent folders
	 * 
	 * @param prjPath
	 * @param monitor
	 * @throws CoreException
	 */
	protected void createParents(IPath prjPath, IProgressMonitor monitor) throws CoreException {
		// Creates every ancestor of prjPath but not its last segment. For a/b/c.txt (three
		// segments) the loop runs for i = 0 and 1, removing 2 and then 1 trailing segments, giving
		// folders a and then a/b, so outer folders are created before inner ones.
		monitor.beginTask("", prjPath.segmentCount());
		for (int i = 0; i < prjPath.segmentCount() - 1; i++) {
			IFolder folder = handle.getProject().getFolder(prjPath.removeLastSegments(prjPath.segmentCount() - i - 1));
			// A folder is skipped when the workspace knows it or when its directory already exists
			// on disk.
			if (!folder.exists() && !folder.getLocation().toFile().exists()) {
				folder.create(false, true, new SubProgressMonitor(monitor, 1));
			}
		}
		monitor.done();
	}

	@Override
	public void handleCopyProjectFileOperation(CopyProjectFileOperation operation, IProgressMonitor monitor) throws CoreException {
		// make sure it's not already touched.
		IPath prjPath = operation.getProjectPath();
		// Same duplicate rule: a path already handled in this run is neither copied nor linked
		// again.
		if (!touchedResources.add(prjPath))
			return;
		File src;
		try {
			// The source is resolved before any monitor work; a content URI that cannot be turned
			// into a path becomes a CoreException.
			src = URIUtils.resolveURIToPath(operation.getContentURI()).toFile();
		}
		catch (IOException e) {
			throw Activator.reporter.newCoreException("cannot access " + operation.getContentURI(), e);
		}
		monitor.beginTask("", 2);
		createParents(prjPath, new SubProgressMonitor(monitor, 1));
		IFile file = handle.getProject().getFile(prjPath);
		// Nothing is done when the source already is the target file's own location, which avoids
		// copying a file onto itself.
		if (!src.equals(file.getLocation().toFile())) {
			// During an import, a source that cannot be read is linked in place instead of copied.
			// Otherwise the copy happens only when the target does not exist yet, so existing
			// project files are never overwritten.
			if ((!src.canRead() &&
					 (operation.getSession().getProjectDescriptor() instanceof IImportProjectDescriptor)) ) {
				// unreadable source during import --> link into the project
				file.createLink(new Path(src.getAbsolutePath()), IResource.ALLOW_MISSING_LOCAL, 
						new SubProgressMonitor(monitor, 1));
			}
			else {
				if (!file.exists()) {
					WorkspaceUtils.copyFile(src, file, new SubProgressMonitor(monitor, 1));
				}
			}
		}
		monitor.done();
	}

	@Override
	public void handleCreateProjectFolderOperation(CreateProjectFolderOperation operation, IProgressMonitor monitor)
			throws CoreException {
		// make sure it's not already touched.
		IPath prjPath = operation.getProjectPath();
		// An empty path stands for the project root, which needs no folder; it returns before
		// being recorded as touched.
		if (prjPath.segmentCount() == 0)
			return; // meaning create folder for "/"
		if (!touchedResources.add(prjPath))
			return;
		// Two units: parent creation and creation of the folder itself.
		monitor.beginTask("Copying " + prjPath, 2);
		createParents(prjPath, new SubProgressMonitor(monitor, 1));
		IFolder folder = handle.getProject().getFolder(prjPath);
		// A linked or virtual folder here is replaced by a real folder.
		if (folder.exists() && (folder.isLinked() || folder.isVirtual())) {
			// remove de facto link
			folder.delete(false, new SubProgressMonitor(monitor, 1));
		}
		// A folder already on disk is not created again; worked(1) then accounts for the unit left
		// unused.
		if (!folder.exists() && !folder.getLocation().toFile().exists()) {
			folder.create(false, true, new SubProgressMonitor(monitor, 1));
		}
		else {
			monitor.worked(1);
		}
		monitor.done();
	}

	@Override
	public void handleAddProjectResourceFilterOperation(AddProjectResourceFilterOperation operation, IProgressMonitor monitor)
			throws CoreException {
		IPath path = operation.getProjectPath();
		// Only the concrete ResourceFilterInfo type is handled; any other filter info leads to a
		// CoreException naming its class. This handler does not use touchedResources, so each
		// repeated operation adds its filter again.
		if (operation.getResourceFilterInfo() instanceof ResourceFilterInfo) {
			ResourceFilterInfo info = (ResourceFilterInfo)operation.getResourceFilterInfo();
			// The target must already exist in the project and be a container (project or folder),
			// since filters are only attached to containers.
			IResource rsrc = handle.getProject().findMember(path);
			if (rsrc == null) {
				throw Activator.reporter.newCoreException("cannot apply filter to missing resource: " + path);
			}
			if (!(rsrc instanceof IContainer)) {
				throw Activator.reporter.newCoreException("cannot apply filter to non-container: " + rsrc);
			}
			IContainer container = (IContainer)rsrc;
			// The monitor is passed straight to createFilter with no task of its own.
			container.createFilter(info.getType(), info.getMatcher(), IResource.BACKGROUND_REFRESH, monitor);
		}
		else {
			throw Activator.reporter.newCoreException("not handling IResourceFilterInfo: "
					+ operation.getResourceFilterInfo().getClass());
		}
	}

	@Override
	public void handleAddProjectDefinedModuleOperation(AddProjectDefinedModuleOperation operation, IProgressMonitor monitor) throws CoreException {
		// Only delegates the module definition to the project handle; the monitor is not used.
		handle.addProjectDefinedModule(operation.getModuleDefinition());
	}
}
