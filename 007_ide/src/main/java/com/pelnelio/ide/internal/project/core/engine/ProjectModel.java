package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.ProjectStockVariableProvider;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectFileContentVisitor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelContentVisitor;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.variables.core.CoreOperatorHandler;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.NullVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;

/**
 * Implementation of a project model based on the project resource model element This class is also responsible for
 * producing resource entries implicitly mentioned in the project resource model.
 */
public class ProjectModel implements IProjectModel {

	/**
	 * The project model underlying this engine
	 */
	private MProject model;

	private IVariableLookup lookup;

	/**
	 * Substitution engine used to resolve strings
	 */
	private VariableSubstitutionEngine substEngine = new VariableSubstitutionEngine('(');

	/**
	 * The previous content root, in case its value changes so should the content root uri
	 */
	private String prevContentRoot;

	/**
	 * Content root resolved to a URI, cached until the model content root changes.
	 */
	private URI contentRootURI;
	
	private MProjectResourceTree projectResourceTree;

	/**
	 * Creates a project model for a specified project model in the context of a specified variable lookup. Passing in a
	 * null variable lookup will produce a project model that cannot resolve variables.
	 * 
	 * @param model
	 *            the project model to utilize; may not be null
	 * @param lookup
	 *            the variable lookup; may be null
	 */
	public ProjectModel(MProject model, IVariableLookup lookup) {
		this.model = model;
		// This keeps lookup non-null, as getVariableLookup promises.
		this.lookup = lookup != null ? lookup : NullVariableLookup.INSTANCE;
		// Recursion lets variable values that themselves contain references resolve fully.
		substEngine.allowRecursion(true);
		substEngine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
	}

	public ProjectModel(MProject model, IVariableLookup lookup, URI contentRootURI, MProjectResourceTree projectResourceTree) {
		this(model, lookup);
		this.contentRootURI = contentRootURI;
		this.projectResourceTree = projectResourceTree;
		// This records the current model content root so that the first getContentRootURI call
		// keeps the supplied contentRootURI instead of discarding it as stale.
		this.prevContentRoot = model.getContentRoot();
	}	

	/**
	 * Returns the project model used by this engine
	 * 
	 * @return the project model celem
	 */
	public MProject getModel() {
		return model;
	}

	/**
	 * Returns the variable lookup used by this model
	 * 
	 * @return the variable lookup; never null
	 */
	public IVariableLookup getVariableLookup() {
		return lookup;
	}
	
	@Override
	public MProjectResourceTree getProjectResourceTree() {
		return projectResourceTree;
	}

	/**
	 * Wraps a string with the variable token. For instance, $ABC becomes $(ABC)
	 * 
	 * @param name
	 *            the variable name to wrap
	 * 
	 * @return the wrapped variable name
	 */
	public String wrapReference(String name) {
		return substEngine.wrapVariable(name);
	}

	/**
	 * Resolves an entry with respect to a container and a container URI
	 * 
	 * @param container
	 *            the container class
	 * @param containerURI
	 *            the container URI
	 * @param entry
	 *            the entry
	 * 
	 * @return the resolved entry URI
	 */
	public URI resolveURI(MEntry container, URI containerURI, MEntry entry) {
		// The recursion climbs through eContainer until it reaches the container, which yields
		// containerURI. It also stops at a null entry above the top. With no container there is no
		// parent, and the entry's own segment becomes the whole URI.
		if (entry == null || (container != null && container.equals(entry)))
			return containerURI;
		else {
			URI entryParentURI = container != null ? resolveURI(container, containerURI, (MEntry) entry.eContainer()) : null;

			String suffix;

			// Content entries use their explicit URI when one is set, otherwise their name.
			if (entry instanceof MContent) {
				String contentURI = ((MContent) entry).getUri();

				if (contentURI == null)
					suffix = resolveString(entry.getName());
				else
					suffix = resolveString(contentURI);

			} else if (entry.getName() == null)
				return entryParentURI;
			else
				suffix = resolveString(entry.getName());

			// Folders get a trailing slash so that children appended later become nested inside
			// them.
			if (entry instanceof MFolderEntry && !suffix.endsWith("/"))
				suffix += '/';

			if (entryParentURI != null)
				return URIUtil.append(entryParentURI, suffix);

			return URI.create(suffix);
		}
	}

	/**
	 * Resolves an entry with respect to a container and a container file
	 * 
	 * @param container
	 *            the container class
	 * @param containerFile
	 *            the container file
	 * @param entry
	 *            the entry
	 * 
	 * @return the resolved entry file
	 */
	public File resolveFile(MEntry container, File containerFile, MEntry entry) {
		// A virtual folder content adds no directory level and resolves to the container file.
		if (container == null || entry == null || container.equals(entry))
			return containerFile;
		else if (entry instanceof MFolderContent && ((MFolderContent) entry).isVirtual())
			return containerFile;
		else {
			File entryParentFile = resolveFile(container, containerFile, (MEntry) entry.eContainer());
			File resolved;
			if (entry instanceof MContent) {
				File contentFile;
				if (((MContent) entry).getUri() == null) { // implicitly generated
					String suffix = resolveString(entry.getName());
					if (entry instanceof MFolderContent)
						suffix += '/';

					contentFile = new File(entryParentFile, suffix);
				} else {
					// An explicit content URI is resolved against the parent directory, not
					// against the content root.
					URI entUri = doResolveURIFrom(URIUtils.toDirectoryURI(entryParentFile.toURI()), ((MContent) entry).getUri(),
							entry instanceof MFolderContent);

					try {
						IPath path = URIUtils.resolveURIToPath(entUri);
						contentFile = path.toFile();
					} catch (FileNotFoundException e) {
						Activator.reporter.logException(e);
						return new File("");
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}

				}

				resolved = contentFile;
			} else {
				if (entry.getName() == null)
					resolved = entryParentFile;
				else {
					String segment = resolveString(entry.getName());
					if (entry instanceof MFolderEntry)
						segment += "/";
					resolved = new File(entryParentFile, segment);
				}
			}

			// canonicalize the path
			resolved = new Path(resolved.getAbsolutePath()).toFile();

			return resolved;
		}
	}

	/**
	 * Resolves a string against the project model variables
	 * 
	 * @param value
	 *            the value to resolve
	 * 
	 * @return the resolved value; null if value is null
	 */
	public String resolveString(String value) {
		if (value == null)
			return null;

		// With no variable source, the value is returned unchanged and any references stay
		// unresolved.
		if (lookup instanceof NullVariableLookup)
			return value;

		return substEngine.substitute(value, lookup);
	}

	/**
	 * Resolves a URI as either workspace relative or model relative, taken the project content root into account. The
	 * URI will be made absolute, if it is not already absolute.
	 * 
	 * @param uri
	 *            the URI to resolve
	 * @param isWorkspaceRelative
	 *            if so the resolution will be against the workspace URI
	 * @param isDirectory
	 *            true if the resolved URI should be appended with a slash if it doesn't end with one already
	 * 
	 * @return the resolved URI
	 */
	public URI resolveURI(URI uri, boolean isWorkspaceRelative, boolean isDirectory) {
		return doResolveURIFrom(isWorkspaceRelative ? URI.create("studio:/project/") : getContentRootURI(), uri, isDirectory);
	}

	public URI resolveURI(String uriStr, boolean isDirectory) {
		return doResolveURIFrom(getContentRootURI(), uriStr, isDirectory);
	}
	
	/**
	 * Sets the content URI to be used when content URIs are resolved.
	 * 
	 * @param contentRoot
	 *            the content root
	 */
	public void setContentRootURI(URI contentRoot) {
		// The URI is stored as a directory URI. Recording the model content root keeps this value
		// until that root changes.
		if (contentRoot != null)
			contentRootURI = URIUtils.toDirectoryURI(contentRoot);
		else
			contentRootURI = null;

		prevContentRoot = model.getContentRoot();
	}

	/**
	 * Gets the content root of the model as a URI. This is resolved against the project resource descriptor, if the
	 * content root in the model is relative.
	 * 
	 * @return the content root URI, which always ends with a /.
	 * 
	 * @throws IllegalArgumentException
	 *             if the content root cannot be resolved as a URI;
	 */
	public URI getContentRootURI() {
		// The cached content root URI is only valid for the model content root it was computed
		// from. If the model value has changed since then, the cache is dropped and the URI is
		// rebuilt.
		if (!ObjectUtils.equals(model.getContentRoot(), prevContentRoot))
			contentRootURI = null; // ensure recalculation

		if (contentRootURI != null)
			return contentRootURI;

		try {
			prevContentRoot = model.getContentRoot();
	
			String dirContentRoot = model.getContentRoot();
			// A missing content root means the folder of the model itself.
			if (dirContentRoot == null)
				dirContentRoot = "./";
	
			dirContentRoot = resolveString(dirContentRoot);
			// The trailing slash makes the result a directory URI, so later appends and
			// resolutions land inside it rather than replacing its last segment.
			if (!dirContentRoot.endsWith("/"))
				dirContentRoot += '/';
	
			URI contentRoot = new URI(dirContentRoot);
	
			// resolve the content root relative to the model URI, if the model
			// is saved as a resource file
			if (model.eResource() == null || contentRoot.isAbsolute())
				return contentRootURI = contentRoot;
	
			org.eclipse.emf.common.util.URI eUri = model.eResource().getURI();
	
			// Unless the resource URI ends with a separator, its last segment (the model file
			// name) is trimmed. For example, ".../proj/a.slcp" becomes ".../proj/", and the
			// content root "src/" is then appended to that folder.
			if (eUri != null && !eUri.hasTrailingPathSeparator())
				eUri = eUri.trimSegments(1);
	
			URI modelRoot = eUri != null && !eUri.isEmpty() ? new URI(eUri.toString()) : new URI("./");
	
			contentRootURI = URIUtil.append(modelRoot, dirContentRoot);
			return contentRootURI;
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("could not form content root URI", e); //$NON-NLS-1$
		}
	}

	private URI doResolveURIFrom(URI base, URI uri, boolean isDirectory) {
		String uriStr = uri.toString();

		return doResolveURIFrom(base, uriStr, isDirectory);
	}


	private URI doResolveURIFrom(URI base, String uriStr, boolean isDirectory) {
		URI uri = null;

		if (uriStr == null)
			return null;

		// Substitution only runs when the string contains a variable reference. Resolved values
		// may hold backslash separators, which are turned into forward slashes so the result
		// parses as a URI path.
		if (uriStr.contains("$" + substEngine.getVariableToken())) {
			String expStr = resolveString(uriStr);
			expStr = expStr.replace('\\', '/');
			uriStr = expStr;
		}

		// The slash is added before resolution, so a directory entry resolves as a folder.
		if (isDirectory && !uriStr.endsWith("/")) {
			uriStr = uriStr + '/';
		}

		try {

			// Without a base, the string is mapped through the project model. If it is still
			// relative, it is placed under the "studio:/project/" scheme.
			if (base == null) {
				uriStr = ProjectModelUtils.getProjectModelURI(this, null, null, uriStr, false);
				uri = URIUtils.createAbsoluteURI(uriStr);
				if (!uri.isAbsolute()) {
					uri = URI.create("studio:/project/" + uriStr);
				}
			} else {
				// With a base, the URI is resolved against it first and then mapped through the
				// project model.
				uri = URIUtils.createAbsoluteURI(uriStr);
				uri = URIUtils.resolveURIFrom(base, uri);
				uriStr = ProjectModelUtils.getProjectModelURI(this, null, null, uri.toString(), false);
				uri = URIUtils.createAbsoluteURI(uriStr);
			}

			return uri;

		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}

	}	
	
	
	public URI encodeProjectURI(URI uri) {
		String scheme = uri.getScheme();
		// Only file URIs carry installation paths that can be turned back into variables. Other
		// schemes are returned untouched.
		if ("file".equals(scheme)) {
			String uriStr = uri.toString();
			uriStr = replaceVariables(uriStr);
			return URI.create(uriStr);
		}
		return uri;
	}	
	
	/**
	 * Replaces the SDK and toolchain installation paths in a URI string with their studio variables.
	 * @param uriStr The URI string to convert.
	 * @return the URI string with the installation paths replaced
	 */
	private String replaceVariables(String uriStr) {
		String sdkInstallPath = String.valueOf(getVariableLookup().getValue("sdkInstallationPath"));
		if (!TextUtils.isEmpty(sdkInstallPath)) {
			uriStr = ProjectModelUtils.replaceUriWithStudioVariable(uriStr, sdkInstallPath, "sdk");
		} 

		String tcInstallPath = String.valueOf(getVariableLookup().getValue("toolchainInstallationPath"));
		if (!TextUtils.isEmpty(tcInstallPath)) {
			uriStr = ProjectModelUtils.replaceUriWithStudioVariable(uriStr, tcInstallPath, "toolchain");
		}
		
		return uriStr;
	}

	@Override
	public String resolveOutputBaseFilename(final String outputPattern, IBuildConfigurationDescriptor buildConfig) {
		final Map<String, String> configVars = new HashMap<>();

		ProjectStockVariableProvider.INSTANCE.setBuildConfigVariables(buildConfig, configVars);
		
		// Build configuration variables take precedence over the model lookup for the same name.
		IVariableLookup configLookup = new IVariableLookup() {
			@Override
			public Object getValue(String name) {
				Object val = configVars.get(name);
				if (val == null)
					val = lookup.getValue(name);
				
				return val;
			}
			
			@Override
			public Collection<String> getVariableNames() {
				// A name defined in both sources appears twice.
				List<String> all = new ArrayList<>(configVars.keySet());
				all.addAll(lookup.getVariableNames());
				
				return all;
			}

		};
		
		return substEngine.substitute(outputPattern, configLookup);
	}
	
	@Override
	public void accept(final IProjectModelContentVisitor visitor) {
		doVisitModelContent(null, model, visitor);
	}

	/**
	 * Visits content with a specified visitor
	 * 
	 * @param parent
	 *            the parent in the case of non-content entries
	 * @param entry
	 *            the entry being visited (may be a content entry)
	 * @param visitor
	 *            the content visitor
	 * 
	 * @return true if the visit should continue; if false, visit has been aborted
	 */
	private boolean doVisitModelContent(MFolderEntry parent, MEntry entry, IProjectModelContentVisitor visitor) {
		if (entry instanceof MFolderEntry && !(entry instanceof MProject)) {
			// A false from preVisit skips this folder's subtree and its postVisit. The recursive
			// callers ignore the return value, so sibling entries are still visited.
			if (!visitor.preVisit(parent, (MFolderEntry) entry))
				return false;
		}

		if (entry instanceof MFileEntry) {
			visitor.visit(parent, (MFileEntry) entry);
		}
		try {
			if (entry instanceof MFolderEntry) {
				MFolderEntry folderEntry = (MFolderEntry) entry;

				for (MEntry subEntry : folderEntry.getFolders()) {
					doVisitModelContent(folderEntry, subEntry, visitor);
				}

				for (MEntry subEntry : folderEntry.getFiles()) {
					doVisitModelContent(folderEntry, subEntry, visitor);
				}

				return true;
			}
		} finally {
			// The finally block makes postVisit run for every folder whose preVisit returned true,
			// even if visiting a child throws. The file visitor depends on this to pop its stacks.
			// The project root is never pre- or post-visited. A false from postVisit overrides the
			// result.
			if (entry instanceof MFolderEntry && !(entry instanceof MProject)) { // project is virtual
				if (!visitor.postVisit(parent, (MFolderEntry) entry))
					return false;
			}
		}

		return true;
	}

	@Override
	public void accept(final IProjectFileContentVisitor visitor) {
		// If the content root can't be mapped to a file, the failure is reported with no entry
		// context and nothing is visited.
		final URI projectRootURI = getContentRootURI();

		File rootFile;
		try {
			rootFile = URIUtils.toFileWithRelative(projectRootURI);
		} catch (IOException e) {
			visitor.visitFailed(null, null, null, null, null, null, e);
			return;
		}

		accept(new IProjectModelContentVisitor() {

			// These stacks are parallel. Their tops are the disk directory and project path of the
			// folder being visited, starting from the content root and the path root.
			Stack<File> fsFileStack = new Stack<File>();

			Stack<IPath> fsPathStack = new Stack<IPath>();

			{
				fsFileStack.push(rootFile);
				fsPathStack.push(Path.ROOT);
			}

			@Override
			public boolean preVisit(MFolderEntry parent, MFolderEntry entry) {

				File fsDir;

				// Only folder contents map to their own disk directory. Plain folder entries group
				// children in the current directory.
				if (entry instanceof MFolderContent)
					fsDir = resolveFile(parent, fsFileStack.peek(), entry);
				else
					fsDir = fsFileStack.peek();

				IPath projectPath = fsPathStack.peek().append(resolveString(entry.getName())).addTrailingSeparator();

				// Linked content isn't required to exist on disk.
				if (entry instanceof MContent && !((MContent) entry).isLinked()) {
					if (!fsDir.isDirectory()) {
						visitor.visitFailed(parent, fsFileStack.peek(), projectPath, entry, entry, fsDir,
								new IOException("did not find directory for " + entry.getName() + " in " + fsDir));
						// Returning false before the stacks are pushed keeps them balanced. The
						// model walk only calls postVisit after a preVisit that returned true, so
						// nothing gets popped for this entry.
						return false;
					}
				}

				if (!visitor.preVisit(entry, fsFileStack.peek(), projectPath, entry, fsDir))
					return false;

				fsFileStack.push(fsDir);
				fsPathStack.push(projectPath);

				// For unlinked content, files on disk that aren't named in the model are added
				// here.
				if (entry instanceof MContent && !((MContent) entry).isLinked()
						&& !doVisitFolderContent(parent, projectPath, (MFolderContent) entry, fsDir)) {
					// The model walk skips postVisit after a false preVisit, so the stacks are
					// popped here.
					postVisit(parent, entry);
					return false;
				}
				return true;
			}

			@Override
			public void visit(MFolderEntry parent, MFileEntry entry) {
				File fsFile = resolveFile(parent, fsFileStack.peek(), entry);
				IPath projectPath = fsPathStack.peek().append(resolveString(entry.getName()));

				if (entry instanceof MFileContent && !((MFileContent) entry).isLinked()) {
					if (fsFile.isDirectory()) {
						visitor.visitFailed(parent, fsFileStack.peek(), projectPath, entry, entry, fsFile,
								new IOException("expected a file, found a directory for " + entry.getName() + " in " + fsFile));
						return;
					}
					if (!fsFile.exists()) {
						visitor.visitFailed(parent, fsFileStack.peek(), projectPath, entry, entry, fsFile,
								new IOException("file does not exist for " + entry.getName() + " in " + fsFile));
						return;
					}
				}

				visitor.visit(parent, fsFileStack.peek(), projectPath, entry, entry, fsFile);
			}

			private boolean doVisitFolderContent(MFolderEntry parent, IPath projectPath, MFolderContent folder, File fsDir) {
				if (!fsDir.isDirectory()) {
					visitor.visitFailed(parent, fsFileStack.peek(), projectPath, folder, folder, fsDir,
							new IOException("expected a directory, found a file for " + folder.getName() + " in " + fsDir));
					return false;
				}

				// walk all the entries
				File fsEntries[] = fsDir.listFiles();

				if (fsEntries == null) {
					visitor.visitFailed(parent, fsFileStack.peek(), projectPath, folder, folder, fsDir,
							new IOException("could not read directory for " + folder.getName() + " in " + fsDir));
					return false;
				}

				// Names already in the model are excluded, so those entries are visited only once,
				// through the model walk.
				Set<String> folderEntryNames = new HashSet<String>();

				// remember all the file names for entries named in the model
				for (MEntry entry : folder.getFolders()) {
					String entryName = resolveString(entry.getName());
					folderEntryNames.add(entryName);
				}

				for (MEntry entry : folder.getFiles()) {
					String entryName = resolveString(entry.getName());
					folderEntryNames.add(entryName);
				}

				// Insertion order follows listFiles. Every value is null because implicit entries
				// have no model element.
				Map<File, MSelectable> matchedEntries = new LinkedHashMap<File, MSelectable>();

				if (folder.isIncludeAllFolders() || folder.isIncludeAllFiles()) {
					for (File fsEntry : fsEntries) {
						if (!folderEntryNames.contains(fsEntry.getName())) { // new entries included implicitly
							if (fsEntry.isDirectory() && folder.isIncludeAllFolders())
								matchedEntries.put(fsEntry, null);
							else if (fsEntry.isFile() && folder.isIncludeAllFiles())
								matchedEntries.put(fsEntry, null);
						}
					}
				}

				for (Map.Entry<File, MSelectable> entry : matchedEntries.entrySet()) {
					if (entry.getKey().isDirectory()) {
						IPath entPath = projectPath.append(entry.getKey().getName()).addTrailingSeparator();
						if (visitor.preVisit(folder, fsDir, entPath, entry.getValue(), entry.getKey())) {
							try {
								doVisitFolderRecursively(folder, entPath, fsDir, entry.getKey());
							} finally {
								// postVisit runs only after a successful preVisit, even if the
								// recursion throws.
								visitor.postVisit(folder, entPath, entry.getKey());
							}
						}
					} else {
						IPath entPath = projectPath.append(entry.getKey().getName());
						visitor.visit(folder, fsDir, entPath, null, entry.getValue(), entry.getKey());
					}
				}

				return true;
			}

			// Everything below an implicit directory is included regardless of the include flags.
			// An unreadable subdirectory is skipped without a failure report.
			private boolean doVisitFolderRecursively(MFolderContent container, IPath projectPath, File containerFile, File fsDir) {
				File fsEntries[] = fsDir.listFiles();

				if (fsEntries == null)
					return false;

				for (File file : fsEntries) {
					if (file.isDirectory()) {
						IPath entPath = projectPath.append(file.getName()).addTrailingSeparator();
						if (visitor.preVisit(container, containerFile, entPath, null, file)) {
							try {
								doVisitFolderRecursively(container, entPath, containerFile, file);
							} finally {
								visitor.postVisit(container, entPath, file);
							}
						}
					} else {
						IPath entPath = projectPath.append(file.getName());
						visitor.visit(container, containerFile, entPath, null, null, file);
					}
				}

				return true;
			}

			@Override
			public boolean postVisit(MEntry parent, MFolderEntry entry) {
				// The caller is notified before the stacks are popped, so it still sees this
				// folder's path and directory.
				visitor.postVisit(entry, fsPathStack.peek(), fsFileStack.peek());
				fsFileStack.pop();
				fsPathStack.pop();
				return true;
			}
		});
	}

	/**
	 * Configures the null report warning mode of the model. <br>
	 * <br>
	 * In the model, attribute references may be set to null by mistake, therefore it is useful to have the engine fail
	 * and produce warnings if this is detected. <br>
	 * <br>
	 * It is supposed to be true only when picked up for some type of resolution, for instance content generation.
	 * 
	 * @param report
	 *            if true then null errors will be reported;
	 */
	public void setReportNullWarning(boolean report) {
		// When reporting is off, null-variable errors are dropped and every other substitution
		// error is logged. When reporting is on, the listener is cleared.
		if (!report) {
			substEngine.setListener(new VariableSubstitutionEngine.IVariableSubstitutionListener() {

				@Override
				public void error(int code, String message, Throwable cause) {
					if (code != VariableSubstitutionEngine.CODE_NULL_VARIABLE) {
						Activator.reporter.log(new Status(IStatus.ERROR, Activator.ID, code, message, cause));
					}
				}

			});
		} else
			substEngine.setListener(null);
	}

	/** The raw model is the model without build configuration values */
	private IProjectModel rawModel;

	public void setRawModel(IProjectModel rawModel) {
		this.rawModel = rawModel;
	}

	@Override
	public IProjectModel getRawModel() {
		return rawModel;
	}
}
