package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IProjectManager;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.ProjectStockVariableProvider;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileReference;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderReference;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelResourceFactoryImpl;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.variables.core.CoreOperatorHandler;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Utility methods for manipulating project models.
 */
public class ProjectModelUtils {
	
	private static VariableSubstitutionEngine substEngine;

	/**
	 * Replace the module reference with the given id by a new module with the
	 * given inclusions.
	 * 
	 * @param config the config where the reference is. Can be {@link MProject} or
	 *            {@link MConfiguration}
	 * @param modId  the module
	 * @param inclusions inclusion patterns
	 * @return the new {@link MModule}
	 */
	public static MModule replaceModuleReference(MConfigSettings config, String modId, String... inclusions) {
		// The new module is built first and appended at the end, so it does not take the removed
		// reference's position. Only the first module with that id is removed.
		MModule module = createModule(modId, inclusions);

		Iterator<MModule> iter = config.getModules().iterator();
		while (iter.hasNext()) {
			MModule mod = iter.next();
			if (mod.getId().equals(modId)) {
				iter.remove();
				break;
			}
		}
		config.getModules().add(module);
		return module;
	}

	/**
	 * Add a new module that excludes all paths.
	 *
	 * @param modId
	 */
	public static void addEmptyModule(IProjectModel model, String modId) {
		model.getModel().getModules().add(createModule(modId));
	}

	/**
	 * Add a new module with the specified inclusions.
	 *
	 * @param project
	 * @param modId
	 * @param inclusions
	 */
	public static void addModule(MProject project, String modId, String... inclusions) {
		project.getModules().add(createModule(modId, inclusions));
	}

	/**
	 * Create a new module with the specified inclusions. Without inclusions the
	 * module excludes all paths.
	 *
	 * @param modId
	 * @param inclusions
	 */
	public static MModule createModule(String modId, String... inclusions) {
		MModule mmodule = ProjectModelFactory.eINSTANCE.createMModule();
		mmodule.setId(modId);
		// With no inclusions, the ".*" exclusion pattern makes the module exclude every path.
		if (inclusions == null || inclusions.length == 0) {
			MCustomization custom = ProjectModelFactory.eINSTANCE.createMExclusion();
			custom.setPattern(".*");
			mmodule.addCustomization(custom);
		} else {
			for (String inc : inclusions) {
				MCustomization custom = ProjectModelFactory.eINSTANCE.createMInclusion();
				custom.setPattern(inc);
				mmodule.addCustomization(custom);
			}
		}
		// Every module created here is flagged builtin.
		mmodule.setBuiltin(true);
		return mmodule;
	}

	private ProjectModelUtils() {
	}

	public static MFolderEntry findOrCreateFolder(IProjectModel model, MFolderEntry parent, String dirName) {
		MFolderEntry entry = findFolder(model, parent, dirName);
		if (entry != null) {
			return entry;
		}
		entry = ProjectModelFactory.eINSTANCE.createMFolderEntry();
		entry.setName(dirName);
		parent.getFolders().add(entry);
		return entry;
	}

	/**
	 * Matching is case-insensitive in two passes. The first compares the stored, unresolved names,
	 * folders before files. The second compares resolved names, folders before files. A literal
	 * match therefore wins over one that only matches after resolution.
	 */
	public static MEntry findEntry(IProjectModel model, MFolderEntry parent, String entryName) {
		// search folders first, by unresolved name
		for (MFolderEntry folder : parent.getFolders()) {
			if (entryName.equalsIgnoreCase(folder.getName())) {
				return folder;
			}
		}
		// then files, by unresolved name
		for (MFileEntry file : parent.getFiles()) {
			if (entryName.equalsIgnoreCase(file.getName())) {
				return file;
			}
		}
		// search folders first, by resolved name
		if(model != null) {
			for (MFolderEntry folder : parent.getFolders()) {
				String folderName = model.resolveString(folder.getName());
				if (folderName.equalsIgnoreCase(entryName)) {
					return folder;
				}
			}
			for (MFileEntry file : parent.getFiles()) {
				String fileName = model.resolveString(file.getName());
				if (fileName.equalsIgnoreCase(entryName)) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Return the given path segmented relative to the specified folder.
	 *
	 * @param model
	 * @param parent
	 * @param path
	 * @return the entry relevant to the given path, or null if no such path exists
	 */
	public static MEntry findEntry(IProjectModel model, MFolderEntry parent, IPath path) {
		// An empty path returns null. Every segment except the last must be a folder, or the
		// search stops with null.
		for (int seg = 0; seg < path.segmentCount(); ++seg) {
			String entryName = path.segment(seg);
			MEntry ent = findEntry(model, parent, entryName);
			if (ent == null) {
				return null;
			}
			if (seg == path.segmentCount() - 1) {
				return ent;
			}
			if (!(ent instanceof MFolderEntry)) {
				return null;
			}
			parent = (MFolderEntry) ent;
		}
		return null;

	}

	/**
	 * Return the given path segmented relative to the specified folder.
	 *
	 * @param variableLookup
	 * @param parent
	 * @param path
	 * @return the entry relevant to the given path, or null if no such path exists
	 */
	public static MEntry findEntry(IVariableLookup variableLookup, MFolderEntry parent, IPath path) {
		for (int seg = 0; seg < path.segmentCount(); ++seg) {
			String entryName = path.segment(seg);
			MEntry ent = findEntry(variableLookup, parent, entryName);
			if (ent == null) {
				return null;
			}
			if (seg == path.segmentCount() - 1) {
				return ent;
			}
			if (!(ent instanceof MFolderEntry)) {
				return null;
			}
			parent = (MFolderEntry) ent;
		}
		return null;

	}
	
	/**
	 * Same two-pass search as the IProjectModel variant, but names are expanded with the shared
	 * substitution engine against the given lookup.
	 */
	public static MEntry findEntry(IVariableLookup variableLookup, MFolderEntry parent, String entryName) {
		// search folders first, by unresolved name
		for (MFolderEntry folder : parent.getFolders()) {
			if (entryName.equalsIgnoreCase(folder.getName())) {
				return folder;
			}
		}
		// then files, by unresolved name
		for (MFileEntry file : parent.getFiles()) {
			if (entryName.equalsIgnoreCase(file.getName())) {
				return file;
			}
		}
		// search folders first, by substituted name
		if(variableLookup != null) {
			for (MFolderEntry folder : parent.getFolders()) {
				String folderName = substEngine.substitute(folder.getName(), variableLookup);
				if (folderName.equalsIgnoreCase(entryName)) {
					return folder;
				}
			}
			for (MFileEntry file : parent.getFiles()) {
				String fileName = substEngine.substitute(file.getName(), variableLookup);
				if (fileName.equalsIgnoreCase(entryName)) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Return the given path segmented relative to the specified folder.
	 *
	 * @param parent
	 * @param path
	 * @return the reference relevant to the given path, or null if no such path exists
	 */
	public static MReference findReference(MFolderReference parent, IPath path) {
		// An empty path returns the starting folder itself. Folder names match case-insensitively
		// but file names case-sensitively. A file followed by more segments returns null.
		if (path.segmentCount() == 0) {
			return parent;
		}
		String seg = path.segment(0);
		for (MFolderReference f : parent.getFolders()) {
			if (f.getRef().getName().equalsIgnoreCase(seg)) {
				return findReference(f, path.removeFirstSegments(1));
			}
		}
		for (MFileReference f : parent.getFiles()) {
			if (f.getRef().getName().equals(seg)) {
				if(path.segmentCount() > 1) {
					return null;
				}
				return f;
			}
		}
		return null;

	}

	/**
	 * Find the reference with the given name.
	 *
	 * @param parent
	 * @param refName
	 * @return the matching reference, or null if none exists
	 */
	public static MReference findReference(MFolderReference parent, String refName) {
		for (MFolderReference folder : parent.getFolders()) {
			if (refName.equalsIgnoreCase(folder.getRef().getName())) {
				return folder;
			}
		}
		for (MFileReference file : parent.getFiles()) {
			if (refName.equalsIgnoreCase(file.getRef().getName())) {
				return file;
			}
		}
		return null;
	}

	public static MFolderEntry findFolder(IProjectModel model, MFolderEntry parent, String dirName) {
		MEntry ent = findEntry(model, parent, dirName);
		if (ent instanceof MFolderEntry) {
			return (MFolderEntry) ent;
		}
		return null;
	}

	/**
	 * Search the model for the specified file.
	 *
	 * @param model
	 * @param parent
	 * @param fileName
	 * @return null if nothing found, or an MFileEntry if found.
	 */
	public static MFileEntry findFile(IProjectModel model, MFolderEntry parent, String fileName) {
		MEntry ent = findEntry(model, parent, fileName);
		if (ent instanceof MFileEntry) {
			return (MFileEntry) ent;
		}
		return null;
	}

	public static MFolderContent findOrCreateFolderContent(IProjectModel model, MProject project, MFolderEntry parent, String dirName, String contentUri) {
		// findOrCreateFolder never returns null, so a missing folder is first created as a plain
		// entry. That entry is then swapped for the content object below.
		MFolderEntry match = findOrCreateFolder(model, parent, dirName);
		if (match != null && match instanceof MFolderContent) {
			return ((MFolderContent) match);
		}
		MFolderContent content = ProjectModelFactory.eINSTANCE.createMFolderContent();
		content.setIncludeAllFolders(false);
		content.setIncludeAllFiles(false);
		content.setUri(contentUri);
		content.setName(dirName);
		// The replaced entry's children and compatibility carry over. The new content is appended
		// at the end of the parent's folder list, not in the old position.
		if (match != null) {
			content.getFolders().addAll(match.getFolders());
			content.getFiles().addAll(match.getFiles());
			content.setKitCompatibility(match.getKitCompatibility());
			content.setPartCompatibility(match.getPartCompatibility());
			content.setSdkCompatibility(match.getSdkCompatibility());
			content.setToolchainCompatibility(match.getToolchainCompatibility());
			parent.getFolders().remove(match);
		}
		parent.getFolders().add(content);
		return content;
	}

	public static MFileContent findOrCreateFileContent(IProjectModel model, MProject project, MFolderEntry parent, String fileName, String contentUri) {
		// findFile skips folders, so a folder with the same name does not block creating a file
		// content next to it.
		MFileEntry match = findFile(model, parent, fileName);
		MFileContent content = null;
		if (match != null && match instanceof MFileContent) {
			content = ((MFileContent) match);
		}
		if (content == null) {
			content = ProjectModelFactory.eINSTANCE.createMFileContent();
			content.setUri(contentUri);
			content.setName(fileName);
			// A plain file entry is swapped for content, keeping its compatibility, and moved to
			// the end of the file list.
			if (match != null) {
				content.setKitCompatibility(match.getKitCompatibility());
				content.setPartCompatibility(match.getPartCompatibility());
				content.setSdkCompatibility(match.getSdkCompatibility());
				content.setToolchainCompatibility(match.getToolchainCompatibility());
				parent.getFiles().remove(match);
			}
			parent.getFiles().add(content);
		}
		return content;
	}

	/**
	 * Return the given path segmented relative to the specified folder.
	 *
	 * @param model
	 * @param parent
	 * @param dirPath
	 * @return the folder entry relevant to the given path, or null if no such path exists
	 */
	public static MFolderEntry findFolder(IProjectModel model, MFolderEntry parent, IPath dirPath) {
		MFolderEntry entry = parent;
		for (int i = 0; i < dirPath.segmentCount(); ++i) {
			String dirName = dirPath.segment(i);
			// A file with the same name as a segment yields null, because only folders continue
			// the walk.
			entry = findFolder(model, entry, dirName);
			if (entry == null) {
				return null;
			}
		}
		return entry;
	}

	public static MFolderEntry findOrCreateFolder(IProjectModel model, MFolderEntry parent, IPath dirPath) {
		MFolderEntry entry = parent;
		for (int i = 0; i < dirPath.segmentCount(); ++i) {
			String dirName = dirPath.segment(i);
			// Each missing intermediate folder is created as a plain entry.
			entry = findOrCreateFolder(model, entry, dirName);
		}
		return entry;
	}

	/**
	 * Similar to {@link #findFolder(IProjectModel, MFolderEntry, IPath)}, but creates the folders if they do not
	 * already exist.
	 *
	 * @param model
	 * @param project
	 * @param dirPath relative from the project
	 * @param contentUri
	 * @return the folder content for the given path
	 */
	public static MFolderContent findOrCreateFolderContent(IProjectModel model, MProject project, IPath dirPath, String contentUri) {
		// The last segment names the content. The rest are parent folders created as needed, so a
		// single segment lands directly in the project.
		MFolderEntry parent = findOrCreateFolder(model, project, dirPath.removeLastSegments(1));
		return findOrCreateFolderContent(model, project, parent, dirPath.lastSegment(), contentUri);
	}

	/**
	 * Find or create a virtual group with the specified name
	 *
	 * @param model
	 * @param parent where the group should be created if it does not already exist
	 * @param groupName the name of the virtual group
	 *
	 * @return the {@link MFolderContent} representing the virtual group
	 */
	public static MFolderContent findOrCreateVirtualFolder(IProjectModel model, MFolderEntry parent, String groupName) {
		// Same swap as findOrCreateFolderContent, but the result is marked virtual and gets no
		// URI.
		MFolderEntry match = findOrCreateFolder(model, parent, groupName);
		if (match != null && match instanceof MFolderContent) {
			return ((MFolderContent) match);
		}
		MFolderContent content = ProjectModelFactory.eINSTANCE.createMFolderContent();
		content.setIncludeAllFolders(false);
		content.setIncludeAllFiles(false);
		content.setVirtual(true);
		content.setName(groupName);
		if (match != null) {
			content.getFolders().addAll(match.getFolders());
			content.getFiles().addAll(match.getFiles());
			content.setKitCompatibility(match.getKitCompatibility());
			content.setPartCompatibility(match.getPartCompatibility());
			content.setSdkCompatibility(match.getSdkCompatibility());
			content.setToolchainCompatibility(match.getToolchainCompatibility());
			parent.getFolders().remove(match);
		}
		parent.getFolders().add(content);
		return content;
	}

	/**
	 * Find a tool option for the given sites or create one if it does not already
	 * exist.
	 *
	 * @param site
	 * @param toolId
	 * @param optionId
	 * @return the existing or new tool option
	 */
	public static MToolOption findOrCreateMToolOption(MSettingsSite site, String toolId, String optionId) {
		for (MToolOption opt : site.getToolOptions()) {
			if (opt.getToolId().equals(toolId) && opt.getOptionId().equals(optionId)) {
				return opt;
			}
		}
		MToolOption newOpt = ProjectModelUtils.createMToolOption(toolId, optionId);
		site.getToolOptions().add(newOpt);
		return newOpt;
	}

	public static MToolOption createMToolOption(String toolId, String optionId) {
		MToolOption option = ProjectModelFactory.eINSTANCE.createMToolOption();
		option.setToolId(toolId);
		option.setOptionId(optionId);
		return option;
	}

	public static MIncludePath createMIncludePath(String path) {
		MIncludePath include = ProjectModelFactory.eINSTANCE.createMIncludePath();
		include.setUri(path.toString());
		return include;
	}

	/**
	 * Find or create a file. Creates intermediate directories if they do not exist.
	 *
	 * @param model
	 * @param project
	 * @param filePath
	 * @return the existing or new file entry
	 */
	public static MFileEntry findOrCreateFile(IProjectModel model, MProject project, IPath filePath) {
		MFolderEntry parent = ProjectModelUtils.findOrCreateFolder(model, project, filePath.removeLastSegments(1));
		MFileEntry entry = findFile(model, parent, filePath.lastSegment());
		if (entry == null) {
			entry = ProjectModelFactory.eINSTANCE.createMFileEntry();
			entry.setName(filePath.lastSegment());
			parent.getFiles().add(entry);
		}
		return entry;
	}

	public static MFileContent findOrCreateFileContent(IProjectModel model, MProject project, IPath filePath, String contentUri) {
		MFolderEntry parent = findOrCreateFolder(model, project, filePath.removeLastSegments(1));
		return findOrCreateFileContent(model, project, parent, filePath.lastSegment(), contentUri);
	}

	/**
	 * Find the default source folder if one exists.
	 *
	 * @param model
	 * @param pmodel
	 * @return the source folder, or null if none found
	 */
	public static MFolderEntry findSourceFolder(IProjectModel model, MProject pmodel) {
		// loop over all existing folders for a location that looks likely to be
		// the source folder
		String srcDirVar = model != null ? model.wrapReference("sourceDir") : null;
		// The literal sourceDir reference is checked before resolved names "src" or ".". The first
		// folder in list order that matches wins. Without a model the variable is null and nothing
		// is resolved, so the result is always null.
		for (MFolderEntry folder : pmodel.getFolders()) {
			if (folder.getName().equals(srcDirVar)) {
				return folder;
			}
			if (model != null) {
				String name = model.resolveString(folder.getName());
				if (name.equals("src") || name.equals(".")) {
					return folder;
				}
			}
		}
		return null;
	}

	/**
	 * Replace the specified value in a string with a studio variable.
	 *
	 * @param model
	 * @param source
	 * @param varName
	 * @param varValue
	 * @return the string with the first occurrence of the value replaced
	 */
	public static String replaceWithVariable(IProjectModel model, String source, String varName, String varValue) {
		// Only the first occurrence is replaced. For example, source "/opt/x/lib", value "/opt/x"
		// and name "root" give "$(root)/lib". An empty value matches at index 0, so the reference
		// is prepended.
		int idx = source.indexOf(varValue);
		if (idx < 0) {
			return source;
		}
		// Without a model the reference is written in the "$(name)" form.
		String wrappedVar = model != null ? model.wrapReference(varName) : "$(" + varName + ")";
		return source.substring(0, idx) + wrappedVar + source.substring(idx + varValue.length());
	}

	/**
	 * Create a fully resolved user project model
	 * 
	 * @param project
	 * @return
	 * @throws CoreException
	 */
	public static IProjectModel createExistingUserProjectModel(IProjectHandle project, IVariableLookup variableLookup) throws CoreException {
		return createExistingUserProjectModel(project, variableLookup, true);
	}
	
	/**
	 * Create a fully resolved user project model
	 * 
	 * @param project
	 * @param variableLookup
	 * @param simplify passed on to the import descriptor
	 * @return
	 * @throws CoreException
	 */
	public static IProjectModel createExistingUserProjectModel(IProjectHandle project, IVariableLookup variableLookup, boolean simplify) throws CoreException {
		final IProjectModel model = createExistingRawProjectModel(project, variableLookup, simplify);
		return ProjectModelModuleUtils.convertRawToUserProject(model, project);
	}

	public static IProjectModel createExistingRawProjectModel(IProjectHandle project, IVariableLookup variableLookup, boolean simplify) throws CoreException {
		final IImportProjectDescriptor importDescr = new ImportProjectDescriptor(project.getName());
		importDescr.setProjectManager(Project.manager());
		importDescr.setInputLocation(project.getProject().getLocation().toFile());
		importDescr.setImportMode(ImportMode.IN_PLACE);
		importDescr.setSimplify(simplify);

		final IExternalProjectImporter extType = Project.manager().getProjectTypeRegistry()
				.getSlsExistingProjectType()
				.getImportProjectType();
		final MProject mproject = extType.createImportModel(importDescr, new NullProgressMonitor());
		final MProjectResourceTree resourceTree = ProjectModelModuleUtils.createProjectResourceTree(mproject, variableLookup);
		ProjectModelModuleUtils.associateExistingEntriesWithModules(project, mproject, resourceTree);

		return IProjectModelEngineFactory.INSTANCE.createExistingProjectModel(mproject, variableLookup, null, resourceTree);
	}

	/**
	 * Get an appropriate operation factory for the given project.
	 *
	 * @param handle
	 * @return the {@link IProjectEngineOperationFactory}
	 */
	public static IProjectEngineOperationFactory getOperationFactory(IProjectHandle handle) {
		// A missing or unrecognized import mode falls back to the default factory, since valueOf
		// throws for unknown names.
		String importModeId = (String) handle.getProperty("importModeId");
		ImportMode importMode = null;
		if (!TextUtils.isEmpty(importModeId)) {
			try {
				importMode = ImportMode.valueOf(importModeId);
			} catch (Exception e) {
				// silently treat as unimported
			}
		}
		return getOperationFactory(importMode);
	}

	/**
	 * Get an appropriate operation factory for the given import mode.
	 *
	 * @param importMode may be null for the default factory
	 * @return the {@link IProjectEngineOperationFactory}
	 */
	public static IProjectEngineOperationFactory getOperationFactory(ImportMode importMode) {
		// Null and unlisted import modes both get the create-in-place factory.
		if (importMode == null) {
			return getDefaultOperationFactory();
		}
		switch(importMode) {
		case LINK:
			return new LinkIntoWorkspaceOperationFactory();
		case LINK_LIBRARIES:
			return new LinkLibrariesIntoWorkspaceOperationFactory();
		case COPY:
			return new CopyIntoWorkspaceOperationFactory();
		case IN_PLACE:
			return new CreateInPlaceOperationFactory();
		default:
		}
		return getDefaultOperationFactory();
	}

	private static IProjectEngineOperationFactory getDefaultOperationFactory() {
		// Default to create-in-place
		return new CreateInPlaceOperationFactory();
	}

	/**
	 * Import the modified project model
	 *
	 * @param model
	 * @param project
	 * @throws CoreException
	 */
	public static void updateProjectFromModel(IProjectModel model, IProjectHandle project) throws CoreException {
		updateProjectFromModel(model, project, getOperationFactory(project));
	}

	/**
	 * Import the modified project model
	 *
	 * @param model
	 * @param project
	 * @param factory to indicate where resources will be copied or linked
	 * @throws CoreException
	 */
	public static void updateProjectFromModel(IProjectModel model, IProjectHandle project, IProjectEngineOperationFactory factory) throws CoreException {
		// edit() and save() bracket the update. doUpdateProjectFromModel itself does neither.
		project.edit();
		doUpdateProjectFromModel(model, project, factory);
		project.save(null);
	}

	/**
	 * Import the modified project model. Does not manage the project.
	 *
	 * @param model
	 * @param project
	 * @param factory
	 * @throws CoreException
	 */
	protected static void doUpdateProjectFromModel(IProjectModel model, IProjectHandle project, IProjectEngineOperationFactory factory) throws CoreException {
		// Order matters: the handler loads first, the project is set up, each configuration queues
		// its operations, and one commit runs at the end.
		IProjectEngineOperationHandler operationHandler = project.getProjectType().createProjectEngineOperationHandler(project);
		operationHandler.load();
		project.setup(model, new NullProgressMonitor());
		for (IBuildConfiguration conf : project.getBuildConfigurations()) {
			doUpdateBuildConfigFromModel(model, project, operationHandler, conf, factory);
		}
		operationHandler.commit();
	}

	/**
	 * Import the modified project model for the given configuration.
	 *
	 * @param model
	 * @param conf
	 * @throws CoreException
	 */
	public static void updateBuildConfigFromModel(IProjectModel model, IProjectHandle project, IBuildConfiguration conf) throws CoreException {
		// Uses the default in-place factory, not the project's stored import mode.
		final IProjectEngineOperationHandler operationHandler = project.getProjectType().createProjectEngineOperationHandler(project);
		operationHandler.load();
		doUpdateBuildConfigFromModel(model, project, operationHandler, conf, getDefaultOperationFactory());
		operationHandler.commit();
	}

	private static void doUpdateBuildConfigFromModel(IProjectModel sourceModel, IProjectHandle project, IProjectEngineOperationHandler operationHandler, IBuildConfiguration conf, IProjectEngineOperationFactory factory) throws CoreException {
		// Each configuration resolves the model with its own variables.
		final IVariableLookup variableLookup = createVariableLookup(conf);
		final IProjectModel model = IProjectModelEngineFactory.INSTANCE.createProjectModelWithLookup(sourceModel, variableLookup);
		// Existing build settings are cleared before setup, so settings absent from the model do
		// not persist.
		conf.getBuildSettings().clearBuildSettings();
		conf.setup(model, new NullProgressMonitor());
		
		final IProjectModelEngine engine = IProjectModelEngineFactory.INSTANCE.createProjectModelEngine(model);
		List<IProjectEngineOperation> operations = engine.createProjectEngineOperationsForConfig(conf.getDescriptor(), factory);
		engine.queueProjectOperations(operations, operationHandler, new NullProgressMonitor());
		// The configuration is marked dirty. Nothing is saved here.
		project.setConfigurationDirty(conf, true);
	}

	public static IVariableLookup createVariableLookup(IBuildConfiguration buildConf) {
		final MapVariableLookup variableLookup = new MapVariableLookup();
		// Project variables are written first, then configuration variables go into the same map.
		ProjectStockVariableProvider.INSTANCE.setProjectVariables(buildConf.getParent().getDescriptor(), variableLookup.getNamesToValues());
		ProjectStockVariableProvider.INSTANCE.setBuildConfigVariables(buildConf.getDescriptor(), variableLookup.getNamesToValues());
		return variableLookup;
	}

	public static IVariableLookup createVariableLookup(IProjectHandle project) {
		final MapVariableLookup variableLookup = new MapVariableLookup();
		ProjectStockVariableProvider.INSTANCE.setProjectVariables(project.getDescriptor(), variableLookup.getNamesToValues());
		return variableLookup;
	}

	/**
	 * Get the project path of this entry. Can be converted to an absolute path
	 * using {@link IPath#makeAbsolute()} and
	 * {@link IPath#makeRelativeTo(IPath)}.
	 *
	 * @param entry
	 * @return relative path
	 */
	public static IPath getProjectPathFor(MEntry entry) {
		// The path is relative to the project and leaves out the project's name. For example, file
		// "a.c" inside folder "src" gives "src/a.c". The walk stops at the project or at a
		// non-folder container.
		IPath parentPath = Path.EMPTY;
		if (entry instanceof MProject) {
			return parentPath;
		}
		if (!(entry.eContainer() instanceof MProject) && (entry.eContainer() instanceof MFolderEntry)) {
			parentPath = getProjectPathFor((MEntry) entry.eContainer());
		}
		return parentPath.append(entry.getName());
	}

	/**
	 * A missing kit, selectable or compatibility string counts as compatible.
	 */
	public static boolean isCompatibleWith(MSelectable selectable, IKit kit) {
		if (kit == null || selectable == null) {
			return true;
		}
		String kitCompatibility = selectable.getKitCompatibility();
		if (TextUtils.isEmpty(kitCompatibility)) {
			return true;
		}

		final boolean compat = KitCompatibility.fromGrammarString(kitCompatibility).isCompatibleWith(kit);
		if (!compat) {
			return false;
		}
		return true;
	}

	public static boolean isCompatibleWith(MSelectable selectable, IPart part) {
		if (part == null || selectable == null) {
			return true;
		}
		String partCompatibility = selectable.getPartCompatibility();
		// Unlike the kit check, only null counts as compatible here. An empty string is still
		// parsed.
		if (partCompatibility != null) {
			boolean compat = PartCompatibility.fromGrammarString(partCompatibility).isCompatibleWith(part);
			if (!compat) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Determine if the given kit is compatible with any of the configurations of
	 * this project and/or if the kit itself is compatible with this project.
	 * 
	 * @param project the given project
	 * @param kit     the kit to test
	 * @return <code>true</code> if the project and any config are compatible with
	 *         the given kit
	 */
	public static boolean isCompatibleWith(MProject project, IKit kit) {
		if (kit == null || project == null) {
			return true;
		}
		if (!isCompatibleWith((MSelectable) project, kit)) {
			return false;
		}

		// The project-level string must accept the kit. Beyond that, at least one configuration
		// must accept it. Without configurations the project check alone decides.
		if (!project.getConfigurations().isEmpty()) {
			boolean allIncompat = true;
			for (MConfiguration config : project.getConfigurations()) {
				// Every configuration is evaluated; there is no early exit.
				allIncompat &= !isCompatibleWith(config, kit);
			}
			return !allIncompat;
		}
		return true;

	}

	/**
	 * Determine if the given part is compatible with any of the configurations of
	 * this project and/or if the part itself is compatible with this project.
	 * 
	 * @param project the given project
	 * @param part    the part to test
	 * @return <code>true</code> if the project and any config are compatible with
	 *         the given part
	 */
	public static boolean isCompatibleWith(MProject project, IPart part) {
		if (part == null || project == null) {
			return true;
		}
		if (!isCompatibleWith((MSelectable) project, part)) {
			return false;
		}

		// Same rule as the kit variant: the project-level check must pass and at least one
		// configuration must be compatible.
		if (!project.getConfigurations().isEmpty()) {
			boolean allIncompat = true;
			for (MConfiguration config : project.getConfigurations()) {
				allIncompat &= !isCompatibleWith(config, part);
			}
			return !allIncompat;
		}
		return true;

	}

	public static MConfiguration findOrAddNewConfigurationFor(MProject project, IBuildConfigurationDescriptor desc) {
		// An existing configuration is returned unchanged. Descriptor fields are applied only to
		// newly added ones.
		MConfiguration exist = project.findConfigurationByName(desc.getName());
		if (exist != null) {
			return exist;
		}

		final String cloneId = (String) desc.getProperty("cloneConfigId");
		MConfiguration conf = null;

		MConfiguration parent = null;
		if (!TextUtils.isEmpty(cloneId)) {
			parent = project.findConfigurationByName(cloneId);
		}
		if (parent != null) {
			// When cloneConfigId names an existing configuration, its settings are deep-copied.
			// Identity and compatibility fields are then overwritten from the descriptor.
			conf = EcoreTypeUtils.copy(parent);
		} else {
			conf = ProjectModelFactory.eINSTANCE.createMConfiguration();
		}
		conf.setName(desc.getName());
		conf.setLabel(desc.getLabel());
		conf.setDescription(desc.getDescription());
		conf.setKitCompatibility(desc.getKitId());
		conf.setPartCompatibility(desc.getPartId());
		conf.setSdkCompatibility(desc.getSdkId());
		conf.setToolchainCompatibility(desc.getToolchainId());
		project.getConfigurations().add(conf);
		return conf;
	}

	private static Map<String, String> devModeUriCache;

	/**
	 * Convert a file path to a URI appropriate for the project or content.
	 * If an absolute URI is passed, then it is converted to a relative for the
	 * given content. 
	 *
	 * @param project
	 * @param conf may be null if the URI is not intended for the specific configuration
	 * @param content
	 * @param uriParam
	 * @param allowRelative true if relative URIs are required. Otherwise absolute URIs
	 * relative to project root are returned
	 * @return
	 */
	public static <Desc extends IDescriptor> String getProjectModelURI(IProjectModel project, Desc conf, MContent content, String uriParam, boolean allowRelative) {
		if(uriParam == null) {
			return null;
		}
		String uriStr = uriParam;
		// Unresolved and virtual URIs pass through untouched, with no variable expansion or
		// resolution.
		if(uriStr.startsWith("unresolved:") || uriStr.startsWith("virtual:")) {
			return uriStr;
		}
		// These prefixes are turned into "studio:/" URIs before resolveString runs. After
		// expansion they would become plain absolute locations. Each replacement applies only when
		// the whole URI starts with that prefix.
		if(uriStr.contains("$(")) {
			// look for project, SDK and toolchain variables and replace with "studio:/" urls. this
			// is an optimization step to avoid additional expansions later
			uriStr = replaceUriWithStudioVariable(uriStr, "$(projectLocation)", "project");
			uriStr = replaceUriWithStudioVariable(uriStr, "file:$(projectLocation)", "project");
			uriStr = replaceUriWithStudioVariable(uriStr, "platform:/resource/$(projectName)", "project");
			uriStr = replaceUriWithStudioVariable(uriStr, "$(sdkInstallationPath)", "sdk");
			uriStr = replaceUriWithStudioVariable(uriStr, "$(toolchainInstallationPath)", "toolchain");
		}

		// expand any other variables
		uriStr = project.resolveString(uriStr);

		// create absolute URI
		URI origExpandedURI = URIUtils.createAbsoluteURI(uriStr);
		URI contentRoot = null;
		// check to see if the parent content has a URI set which needs to be interpreted
		// as the root URI.
		if(content != null && content.eContainer() instanceof MContent) {
			String parentURI = ((MContent) content.eContainer()).getUri();
			if(parentURI != null) {
				try {
					// The parent content's URI acts as the root for this one. If the parent's
					// stored URI does not parse yet, it is converted first by recursing on the
					// parent. The recursion continues up through nested content.
					contentRoot = URI.create(parentURI);
				} catch(Exception e) {
					// assume parent not yet converted to absolute
					parentURI = getProjectModelURI(project, conf, (MContent) content.eContainer(), parentURI, allowRelative);
					contentRoot = URI.create(parentURI);
				}
			}
		}

		// if no explicit parent root, then interpret relative URIs relative to the
		// content root URI of the project
		if(contentRoot == null) {
			// Without a parent content URI, relative URIs resolve against the project's content
			// root.
			contentRoot = project.getContentRootURI();
		}
		final String contentRootStr = contentRoot.toString();

		// set to the expanded URI before trying to resolve with the content root in case anything
		// goes wrong.
		URI resolvedURI = origExpandedURI;
		try {
			// resolvedURI starts as the expanded URI, so a failed resolution falls back to it.
			resolvedURI = URIUtils.resolveURIFrom(contentRoot, origExpandedURI);
			uriStr = resolvedURI.toString();
		} catch(Exception e) {
			// fallback to expanded URI in some error situations
			uriStr = origExpandedURI.toString();
		}

		// ensure we generate an absolute expanded URI
		String absUriStr = uriStr;
		// Non-file URIs are turned into a local file URI when they can be mapped to a path. On
		// IOException the resolved string is kept.
		if(!absUriStr.startsWith("file:")) {
			try {
				absUriStr = URIUtils.resolveURIToPath(URI.create(uriStr)).toFile().toURI().toString();
			} catch(IOException e) { }
		}
		// A configuration is needed because the SDK and toolchain are looked up from its "sdkId"
		// and "toolchainId" properties. The project manager's adapters are preferred and the
		// global managers are the fallback.
		if(absUriStr.startsWith("file:") && conf != null) {
			// absolute file specification. Replace SDK and toolchain installation
			// locations with studio variables
			IProjectManager prjMgr = conf.getTypedAdapter(IProjectManager.class);
			// look for SDK references in the URI
			try {
				ISDK sdk = (prjMgr != null ? prjMgr.getTypedAdapter(ISDKManager.class) : SDK.manager()).find((String) conf.getProperty("sdkId"));
				if(sdk != null) {
					IPath path = sdk.getInstallationPath();
					String pathUriStr = path.toFile().toURI().toString();
					// uriStr and absUriStr are both updated so later steps see the studio:/ form.
					// Nothing changes unless the URI starts with the installation location.
					uriStr = absUriStr = replaceUriWithStudioVariable(absUriStr, pathUriStr, "sdk");
				}
			} catch(IOException e) { /* ignore */}
			try {
				IToolchain tc = (prjMgr != null ? prjMgr.getTypedAdapter(IToolchainManager.class) : Toolchain.manager()).find((String) conf.getProperty("toolchainId"));
				if(tc != null) {
					IPath path = tc.getInstallationPath();
					String pathUriStr = path.toFile().toURI().toString();
					uriStr = absUriStr = replaceUriWithStudioVariable(absUriStr, pathUriStr, "toolchain");
				}
			} catch(IOException e) { /* ignore */}
		}

		// fixup case where seg replaced final '/'
		if(uriStr.length() == contentRootStr.length() - 1 && uriStr.equals(contentRootStr.substring(0, uriStr.length()))) {
			uriStr += '/';
		}
		
		
		// Relative form example: with content root "file:/p/" and "file:/p/src/a.c" this yields
		// "src/a.c". A URI equal to the root yields ".". URIs outside the root are returned
		// unchanged and stay absolute.
		if(allowRelative) {
			if(uriStr.startsWith(contentRootStr)) {
				uriStr = uriStr.substring(contentRootStr.length());
				if(uriStr.startsWith("/")) {
					uriStr = uriStr.substring(1);
				}
				if(uriStr.isEmpty()) {
					uriStr = ".";
				}
			}
		} else if((uriStr.startsWith("/") || uriStr.startsWith("file:")) && DevModeUtils.isPlatformPDELaunch()) {
			// check cached value to avoid recalculation
			String devModeUri = devModeUriCache.get(uriStr);
			// A stored null marks a path already known not to map into a workspace project.
			// containsKey tells that apart from "never looked up", so the repository scan runs at
			// most once per string.
			if(devModeUri == null && !devModeUriCache.containsKey(uriStr)) {
				boolean matched = false;
				try {
					// file: is no good. try to convert to Path.
					// assume file URL is on same system as absolute path
					IPath path;
					if(uriStr.startsWith("/")) {
						path = new Path(uriStr);
					} else {
						path = new Path(new File(URI.create(uriStr)).getAbsolutePath());
					}
					// search for studio repository which is prefix of the unmapped resource 
					repoSearch:
					for(String repo : DevModeUtils.STUDIO_REPOS) {
						try {
							IPath root = new Path(DevModeUtils.findSourceRoot(repo).getAbsolutePath());
							if(root.isPrefixOf(path)) {
								// search for project name in studio repository which contains the path
								for(Map.Entry<String, IPath> ent : DevModeUtils.getProjectMap().entrySet()) {
									if(ent.getValue().isPrefixOf(path)) {
										matched = true;
										// Strip the project root's segments and drop any device.
										// For example, a project "projA" rooted at /repo/projA and
										// a path /repo/projA/src/a.c give
										// "workspace:/projA/src/a.c".
										IPath relPath = path.removeFirstSegments(ent.getValue().segmentCount()).makeAbsolute().setDevice(null);
										devModeUri = "workspace:/" + ent.getKey() + relPath.toPortableString();
										devModeUriCache.put(uriStr, devModeUri);
										break repoSearch;
									} // if subsection
								} // for project
							} // if repository
						} catch(IOException e) { /* ignore */ }
					} // for repo
				} catch(IllegalArgumentException e) {
				}
				// Only reached with no project match, so the null marker never overwrites a found
				// mapping.
				if(!matched) {
					// keep a marker of a non match to avoid further expense
					devModeUriCache.put(uriStr, null);
				}
			} // fi devModeUri
			if(devModeUri != null) {
				uriStr = devModeUri;
			} // fi devModeUri
		}

		return uriStr;
	} // getProjectModelURI()
	
	static {
		// Built once in this static block and shared by every call to the IVariableLookup
		// findEntry variant. Recursion lets substituted values be expanded again.
		substEngine = new VariableSubstitutionEngine('(');
		substEngine.allowRecursion(true);
		substEngine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
		// weakly keyed cache of dev-mode URIs
		devModeUriCache = new WeakHashMap<>();
	}
	
	/**
	 * Replaces only a leading match. For example, uri "file:/opt/sdk/inc/a.h" with repl
	 * "file:/opt/sdk/" and type "sdk" gives "studio:/sdk/inc/a.h". An empty repl is ignored,
	 * because every string starts with it.
	 */
	public static String replaceUriWithStudioVariable(String uri, String repl, String type) {
		if(!TextUtils.isEmpty(repl) && uri.startsWith(repl)) {
			uri = uri.substring(repl.length());
			if(uri.startsWith("/")) {
				uri = uri.substring(1);
			}
			uri = "studio:/" + type + '/' + uri;
		}
		return uri;
	}

	/**
	 * Extract common settings to a single set, and remove configuration from the
	 * result.
	 *
	 * @param project
	 * @param conf if null then only the configurations are removed, no settings
	 * extracted
	 */
	public static void templatizeProject(MProject project, MConfiguration conf) {
		// With a null configuration, no settings are copied; configurations are still all removed.
		if (conf != null) {
			copySettingsSite(project, conf);
			copyConfigSettings(project, conf);
		}

		project.getConfigurations().clear();
	}

	private static void copyConfigSettings(MConfigSettings to, MConfigSettings from) {
		copyLists(to.getExcludedPaths(), from.getExcludedPaths());
		copyLists(to.getSourceFolders(), from.getSourceFolders());
		copyLists(to.getModules(), from.getModules());

		// Entry settings are keyed by model entry. A missing site is deep-copied, while an
		// existing one gets the missing items appended.
		for (Map.Entry<MEntry, MSettingsSite> ent : from.getEntrySettings().entrySet()) {
			MSettingsSite projSite = to.getEntrySettings().get(ent.getKey());
			if (projSite == null) {
				to.getEntrySettings().put(ent.getKey(), EcoreTypeUtils.copy(ent.getValue()));
			} else {
				copySettingsSite(projSite, ent.getValue());
			}
		}
	}

	private static void copySettingsSite(MSettingsSite to, MSettingsSite from) {
		copyLists(to.getIncludePaths(), from.getIncludePaths());
		copyLists(to.getMacroDefinitions(), from.getMacroDefinitions());
		copyLists(to.getLibraryFiles(), from.getLibraryFiles());
		copyLists(to.getLibraryPaths(), from.getLibraryPaths());
		copyLists(to.getToolOptions(), from.getToolOptions());
		copyLists(to.getConvertedOptions(), from.getConvertedOptions());
	}

	// Copy the contents of one list to another, taking into account whether the
	// target item is contained
	// by the target list and ensuring EObjects are copied.
	private static <T> void copyLists(EList<T> to, EList<T> from) {
		for (T o : from) {
			// Items already present by equals are skipped. EObjects are copied so the source list
			// keeps its own instances.
			if (!to.contains(o)) {
				if (o instanceof EObject) {
					to.add((T) EcoreTypeUtils.copy((EObject) o));
				} else {
					to.add(o);
				}
			}
		}
	}

	/**
	 * Remove duplicate settings shared by all configurations and move them to the
	 * project-level settings.
	 *
	 * @param project
	 */
	public static void mergeCommonSettings(MProject project) {
		// Settings sites, config settings and then selectable compatibility are each moved up only
		// when every configuration agrees.
		mergeSettingsSites(project);
		mergeConfigSettings(project);
		mergeSelectableSettings(project);
	}

	// Attempt to merge all selectable settings in all configs and move them to
	// the project-level config.
	private static void mergeSelectableSettings(MProject proj) {
		mergeItems(proj, ProjectModelPackage.Literals.MSELECTABLE__KIT_COMPATIBILITY);
		mergeItems(proj, ProjectModelPackage.Literals.MSELECTABLE__PART_COMPATIBILITY);
		mergeItems(proj, ProjectModelPackage.Literals.MSELECTABLE__SDK_COMPATIBILITY);
		mergeItems(proj, ProjectModelPackage.Literals.MSELECTABLE__TOOLCHAIN_COMPATIBILITY);
	}

	// Attempt to merge all config settings in all configs and move them to the
	// project-level config.
	private static void mergeConfigSettings(MProject proj) {
		mergeLists(proj, ProjectModelPackage.Literals.MCONFIG_SETTINGS__SOURCE_FOLDERS);
		mergeLists(proj, ProjectModelPackage.Literals.MCONFIG_SETTINGS__MODULES);
	}

	private static void mergeSettingsSites(MProject proj) {
		mergeLists(proj, ProjectModelPackage.Literals.MSETTINGS_SITE__INCLUDE_PATHS);
		mergeLists(proj, ProjectModelPackage.Literals.MSETTINGS_SITE__MACRO_DEFINITIONS);
		mergeLists(proj, ProjectModelPackage.Literals.MSETTINGS_SITE__LIBRARY_FILES);
		mergeLists(proj, ProjectModelPackage.Literals.MSETTINGS_SITE__LIBRARY_PATHS);
		mergeLists(proj, ProjectModelPackage.Literals.MSETTINGS_SITE__TOOL_OPTIONS);
		mergeLists(proj, ProjectModelPackage.Literals.MSETTINGS_SITE__CONVERTED_OPTIONS);
	}

	// Merge options common to all configurations into the project-level config.
	@SuppressWarnings("unchecked")
	private static void mergeLists(MProject proj, EStructuralFeature listRef) {
		// Builds the intersection of this feature's list across all configurations, using equals.
		// With no configurations the set stays null and nothing changes.
		Set<Object> confCommon = null;
		for (MConfiguration conf : proj.getConfigurations()) {
			EList<Object> citems = getReflectiveEList(conf, listRef);
			if (confCommon == null) {
				confCommon = new HashSet<>(citems);
			} else {
				confCommon.retainAll(new ArrayList<>(citems));
			}
		}

		if (confCommon == null || confCommon.isEmpty()) {
			return; // if list is empty, also means no changes
		}

		EList<Object> pitems = getReflectiveEList(proj, listRef);
		for (Object o : confCommon) {
			// Each common item is added to the project list once. Then every equal item is removed
			// from every configuration.
			pitems.add(o);
			for (MConfiguration conf : proj.getConfigurations()) {
				EList<Object> citems = getReflectiveEList(conf, listRef);
				Iterator<Object> iter = citems.iterator();
				while (iter.hasNext()) {
					Object item = iter.next();
					if (item.equals(o)) {
						iter.remove();
					}
				}
			}
		}
	}

	private static void mergeItems(MProject proj, EStructuralFeature feature) {
		Object confCommon = proj.getConfigurations().isEmpty() ? null : proj.getConfigurations().get(0).eGet(feature);
		// Any configuration differing from the first, including by a null, leaves the project and
		// configurations untouched.
		for (MConfiguration conf : proj.getConfigurations()) {
			Object citem = conf.eGet(feature);
			if (!ObjectUtils.equals(citem, confCommon)) {
				// shared settings don't match item, so leave the item alone
				return;
			}
		}

		// Reached only when all configurations agree. With no configurations, or none restricting
		// the item, the project value is kept.
		if (confCommon == null) {
			return;
		}
		proj.eSet(feature, confCommon);
		for (MConfiguration conf : proj.getConfigurations()) {
			conf.eUnset(feature);
		}
	}

	/**
	 * Merge the source into the target
	 *
	 * @param from the settings to merge
	 * @param to   the settings receiving the merged values
	 */
	public static void mergeConfigSettings(MConfigSettings from, MConfigSettings to) {
		mergeLists(from, to, ProjectModelPackage.Literals.MCONFIG_SETTINGS__EXCLUDED_PATHS);
		mergeLists(from, to, ProjectModelPackage.Literals.MCONFIG_SETTINGS__SOURCE_FOLDERS);
		mergeLists(from, to, ProjectModelPackage.Literals.MCONFIG_SETTINGS__MODULES);
		// Empty scalar values in the source never clear the target's values.
		if (!TextUtils.isEmpty(from.getOutputFileBase())) {
			to.setOutputFileBase(from.getOutputFileBase());
		}
		if (!TextUtils.isEmpty(from.getPrebuildStep())) {
			to.setPrebuildStep(from.getPrebuildStep());
		}
		if (!TextUtils.isEmpty(from.getPostbuildStep())) {
			to.setPostbuildStep(from.getPostbuildStep());
		}
		for (Map.Entry<MEntry, MSettingsSite> ent : from.getEntrySettings().entrySet()) {
			MSettingsSite projSite = to.getEntrySettings().get(ent.getKey());
			if (projSite == null) {
				// A site the target lacks is deep-copied. Otherwise source items replace
				// equivalent target items.
				to.getEntrySettings().put(ent.getKey(), EcoreTypeUtils.copy(ent.getValue()));
			} else {
				mergeSettingsSites(ent.getValue(), projSite);
			}
		}
	}

	/**
	 * Merge the source into the target
	 *
	 * @param from the settings site to merge
	 * @param to   the settings site receiving the merged values
	 */
	public static void mergeSettingsSites(MSettingsSite from, MSettingsSite to) {
		mergeLists(from, to, ProjectModelPackage.Literals.MSETTINGS_SITE__INCLUDE_PATHS);
		mergeLists(from, to, ProjectModelPackage.Literals.MSETTINGS_SITE__MACRO_DEFINITIONS);
		mergeLists(from, to, ProjectModelPackage.Literals.MSETTINGS_SITE__LIBRARY_FILES);
		mergeLists(from, to, ProjectModelPackage.Literals.MSETTINGS_SITE__LIBRARY_PATHS);
		mergeLists(from, to, ProjectModelPackage.Literals.MSETTINGS_SITE__TOOL_OPTIONS);
		mergeLists(from, to, ProjectModelPackage.Literals.MSETTINGS_SITE__CONVERTED_OPTIONS);
	}


	// Add the source items to the target list, replacing equivalent target items
	private static void mergeLists(EObject from, EObject to, EStructuralFeature listRef) {
		EList<Object> fitems = getReflectiveEList(from, listRef);
		EList<Object> titems = getReflectiveEList(to, listRef);

		for (Object o : fitems) {
			// Equivalent target items are removed before a copy of the source item is appended.
			// The source therefore wins and the replaced item moves to the end of the list.
			handleEquivalent(o, titems);
			if (o instanceof EObject) {
				titems.add(EcoreTypeUtils.copy((EObject) o));
			} else {
				titems.add(o);
			}
		}
	}

	private static void handleEquivalent(Object o, List<?> list) {
		Comparator<Object> comp = getEquivalencyComparator(o);
		Iterator<?> iter = list.iterator();
		while (iter.hasNext()) {
			Object existing = iter.next();
			// These comparators only signal equivalence with 0. Any other result is -1, so they
			// cannot be used for sorting.
			if (comp.compare(existing, o) == 0) {
				// item already exists. For some structures, we need to make
				// sure all child subfields are merged as well
				mergeEquivalent(o, existing);
				iter.remove();
			}
		}
	}

	private static void mergeEquivalent(Object toKeep, Object toRemove) {
		// For two equivalent tool options, list options in the removed option that match the kept
		// option's values are taken out of the removed option's list.
		if (toKeep instanceof MToolOption && toRemove instanceof MToolOption) {
			for (MToolListOption listOption : ((MToolOption) toKeep).getToolListOptions()) {
				List<MToolListOption> removalList = ((MToolOption) toRemove).getToolListOptions();
				handleEquivalent(listOption, removalList);
			}
		}
	}

	private static Comparator<Object> getEquivalencyComparator(Object o) {
		final Comparator<Object> comp;
		// Tool options are equivalent when tool id and option id match. Their values are not
		// compared.
		if (o instanceof MToolOption) {
			comp = new Comparator<Object>() {

				@Override
				public int compare(Object o1, Object o2) {
					if (!(o1 instanceof MToolOption)) {
						return -1;
					}
					if (!(o2 instanceof MToolOption)) {
						return -1;
					}
					MToolOption opt1 = (MToolOption) o1;
					MToolOption opt2 = (MToolOption) o2;
					if (ObjectUtils.equals(opt1.getOptionId(), opt2.getOptionId())
							&& ObjectUtils.equals(opt1.getToolId(), opt2.getToolId())) {
						return 0;
					}
					return -1;
				}
			};
		} else if (o instanceof MToolListOption) {
			// List options are equivalent when their values are equal.
			comp = new Comparator<Object>() {

				@Override
				public int compare(Object o1, Object o2) {
					if (!(o1 instanceof MToolListOption)) {
						return -1;
					}
					if (!(o2 instanceof MToolListOption)) {
						return -1;
					}
					MToolListOption opt1 = (MToolListOption) o1;
					MToolListOption opt2 = (MToolListOption) o2;
					if (ObjectUtils.equals(opt1.getValue(), opt2.getValue())) {
						return 0;
					}
					return -1;
				}
			};
		} else if (o instanceof MMacroDefinition) {
			// Macros are equivalent only when both name and value match. Same name with a
			// different value keeps both.
			comp = new Comparator<Object>() {

				@Override
				public int compare(Object o1, Object o2) {
					if (!(o1 instanceof MMacroDefinition)) {
						return -1;
					}
					if (!(o2 instanceof MMacroDefinition)) {
						return -1;
					}
					MMacroDefinition opt1 = (MMacroDefinition) o1;
					MMacroDefinition opt2 = (MMacroDefinition) o2;
					if (ObjectUtils.equals(opt1.getName(), opt2.getName())
							&& ObjectUtils.equals(opt1.getValue(), opt2.getValue())) {
						return 0;
					}
					return -1;
				}
			};
		} else {
			// Anything else falls back to ObjectUtils.equals.
			comp = new Comparator<Object>() {

				@Override
				public int compare(Object o1, Object o2) {
					if (ObjectUtils.equals(o1, o2)) {
						return 0;
					}
					return -1;
				}
			};
		}
		return comp;
	}

	/**
	 * Access a list-valued feature of the given object reflectively.
	 *
	 * @param owner
	 * @param listRef
	 *
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	private static EList<Object> getReflectiveEList(EObject owner, EStructuralFeature listRef) {
		return (EList<Object>) owner.eGet(listRef);
	}

	/**
	 * Propagate all merged settings into the configurations.
	 *
	 * @param project
	 */
	public static void propagateSettingsIntoConfigurations(MProject project) {
		for (MConfiguration conf : project.getConfigurations()) {
			propagateSettingsSite(conf, project);
			propagateConfigSettings(conf, project);
		}
	}

	private static void propagateConfigSettings(MConfigSettings to, MConfigSettings from) {
		propagateLists(to.getExcludedPaths(), from.getExcludedPaths());
		propagateLists(to.getSourceFolders(), from.getSourceFolders());
		propagateLists(to.getModules(), from.getModules());
		// Entry sites the configuration lacks are deep-copied. Existing ones receive the project
		// items at their front.
		for (Map.Entry<MEntry, MSettingsSite> ent : from.getEntrySettings().entrySet()) {
			MSettingsSite projSite = to.getEntrySettings().get(ent.getKey());
			if (projSite == null) {
				to.getEntrySettings().put(ent.getKey(), EcoreTypeUtils.copy(ent.getValue()));
			} else {
				propagateSettingsSite(projSite, ent.getValue());
			}
		}
	}

	private static void propagateSettingsSite(MSettingsSite to, MSettingsSite from) {
		propagateLists(to.getIncludePaths(), from.getIncludePaths());
		propagateLists(to.getMacroDefinitions(), from.getMacroDefinitions());
		propagateLists(to.getLibraryFiles(), from.getLibraryFiles());
		propagateLists(to.getLibraryPaths(), from.getLibraryPaths());
		propagateLists(to.getToolOptions(), from.getToolOptions());
		propagateLists(to.getConvertedOptions(), from.getConvertedOptions());
	}

	// Propagate all items in a list into configurations. To ensure that any
	// overriding settings
	// are taken into account, we always propagate at the start of the list. To
	// obey this we keep
	// track of an increasing insertion offset.
	private static <T> void propagateLists(EList<T> to, EList<T> from) {
		// offs only grows when an item is inserted, so missing items keep their relative order
		// ahead of existing ones. For example, from [A, B] and to [X, A] gives [B, X, A], because
		// A is already present.
		int offs = 0;
		for (T obj : from) {
			if (!to.contains(obj)) {
				if (obj instanceof EObject) {
					to.add(offs++, (T) EcoreTypeUtils.copy((EObject) obj));
				} else {
					to.add(offs++, obj);
				}
			}
		}
	}

	/**
	 * Load the project model from a URI
	 * 
	 * @param uri
	 * @return
	 * @throws CoreException
	 */
	public static MProject loadProjectModel(URI uri) throws CoreException {
		org.eclipse.emf.common.util.URI euri = org.eclipse.emf.common.util.URI.createURI(uri.toString());
		ProjectModelResourceFactoryImpl factory = new ProjectModelResourceFactoryImpl();
		Resource resource = factory.createResource(euri);
		try {
			resource.load(null);
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("failed to load " + uri, e);
		}
		// The first root object is taken as the project. An empty resource makes get(0) throw.
		return (MProject) resource.getContents().get(0);
	}

	/**
	 * Load the project model from a string
	 * 
	 * @param content
	 * @return
	 * @throws CoreException
	 */
	public static MProject loadProjectModel(String content) throws CoreException {
		ProjectModelResourceFactoryImpl factory = new ProjectModelResourceFactoryImpl();
		Resource resource = factory.createResource(null);
		try {
			// getBytes uses the platform default charset.
			resource.load(new ByteArrayInputStream(content.getBytes()), null);
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("failed to load project", e);
		}
		return (MProject) resource.getContents().get(0);
	}

	public static void updateKitPartAndSDK(IProjectHandle project, IBuildConfiguration[] confs, IKit newKit,
			IPart newPart, ISDK newSDK) throws CoreException {

		final MapVariableLookup variableLookup = new MapVariableLookup();
		// The model is built from the project before the descriptors change.
		final IProjectModel model = createExistingUserProjectModel(project, variableLookup);

		project.editMetadata();
		for (IBuildConfiguration conf : confs) {
			// Null arguments leave that id unchanged. Every listed configuration is marked dirty
			// either way.
			if (newKit != null) {
				conf.getDescriptor().setKitId(newKit.getId());
			}
			if (newPart != null) {
				conf.getDescriptor().setPartId(newPart.getId());
			}
			if (newSDK != null) {
				conf.getDescriptor().setSdkId(newSDK.getId());
			}

			project.setConfigurationDirty(conf, true);
		}

		if (model != null) {
			// Uses the default in-place factory and does not call edit or save.
			doUpdateProjectFromModel(model, project, getDefaultOperationFactory());
		}
	}
}
