package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.ResourceFilterInfo;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IConfigurationScopeEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEntryEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Creates the operations that add content and settings to a project. Both add-file and add-folder
 * may return null when the entry needs no operation, and callers must skip such results.
 * shouldEnter decides whether a folder's children are visited. One implementation enters every
 * folder; another enters only non-null folders that are not MContent.
 */
public interface IProjectEngineOperationFactory {
	/**
	 * Should enter folder?
	 *
	 * @param session Session.
	 * @param folder Folder.
	 * @param folderOperation Folder operation.
	 * @return True if the folder should be entered, false otherwise.
	 */
	public boolean shouldEnter(IProjectEngineSession session, MFolderEntry folder, IAddToProjectEngineOperation folderOperation);

	/**
	 * Creates an operation reporting an error for the given entry.
	 *
	 * @param session Session.
	 * @param entry Entry.
	 * @param contentFile Content file.
	 * @param exc Exception.
	 * @return a report error operation.
	 */
	public IProjectEngineOperation createReportErrorOperation(IProjectEngineSession session, MEntry entry, File contentFile, IOException exc);

	/**
	 * Creates an operation to add a project folder from the given entry.
	 *
	 * @param session Session.
	 * @param containerFile Container file.
	 * @param projectPath Project path.
	 * @param contentFolder Content folder.
	 * @param entry Folder entry.
	 * @param selector Selector.
	 * @return operation.
	 * @throws IOException if thrown while creating the operation.
	 */
	public IAddToProjectEngineOperation createAddProjectFolderOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFolder, MFolderEntry entry, MSelectable selector) throws IOException;

	/**
	 * Creates an operation to add a project file from the given entry.
	 *
	 * @param session Session.
	 * @param containerFile Container file.
	 * @param projectPath Project path.
	 * @param contentFile Content file.
	 * @param entry File entry.
	 * @param selector Selector.
	 * @return operation.
	 * @throws IOException if thrown while creating the operation.
	 */
	public IAddToProjectEngineOperation createAddProjectFileOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFile, MFileEntry entry, MSelectable selector) throws IOException;

	/**
	 * Project resource filter operation
	 * (resource filter entry).
	 *
	 * @param session Session.
	 * @param projectRelativeURI Project relative URI.
	 * @param entry Entry.
	 * @return operation.
	 */
	public IProjectEntryEngineOperation createAddProjectResourceFilterOperation(IProjectEngineSession session, IPath projectRelativeURI, ResourceFilterInfo entry);

	/**
	 * Add project source path operation
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param sourceProjectRelativeURI Source project relative URI.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddSourceFolderOperation(IProjectEngineSession session, String configurationId, IPath sourceProjectRelativeURI);

	/**
	 * Exclude from configuration operation
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param projectPath Project path.
	 * @param resourceProjectRelativeURI Resource project relative URI.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createExcludeResourceFromConfigurationOperation(IProjectEngineSession session, String configurationId, IPath projectPath, URI resourceProjectRelativeURI);

	/**
	 * Include into configuration operation
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param projectPath Project path.
	 * @param resourceProjectRelativeURI Resource project relative URI.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createIncludeResourceIntoConfigurationOperation(IProjectEngineSession session, String configurationId, IPath projectPath, URI resourceProjectRelativeURI);

	/**
	 * Set the output base name for the given configuration ID.
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param baseName Base name.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createSetConfigurationOutputBaseNameOperation(IProjectEngineSession session, String configurationId, String baseName);

	/**
	 * Set the pre-build step for the given configuration ID.
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param commands Commands.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createSetConfigurationPrebuildStepOperation(IProjectEngineSession session, String configurationId, String commands);

	/**
	 * Set the post-build step for the given configuration ID.
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param commands Commands.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createSetConfigurationPostbuildStepOperation(IProjectEngineSession session, String configurationId, String commands);

	/**
	 * Add include path setting
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param entry Entry.
	 * @param configurationProjectRelativeURI Configuration project relative URI.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddIncludePathSettingOperation(IProjectEngineSession session, String configurationId, MIncludePath entry, IPath configurationProjectRelativeURI);

	/**
	 * Add macro definition setting
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param entry Entry.
	 * @param configurationProjectRelativeURI Configuration project relative URI.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddMacroDefinitionSettingOperation(IProjectEngineSession session, String configurationId, MMacroDefinition entry, IPath configurationProjectRelativeURI);

	/**
	 * Add tool option setting.
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param toolOption Tool option.
	 * @param listOptions List options.
	 * @param projectPath Project path.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddToolOptionOperation(IProjectEngineSession session, String configurationId, MToolOption toolOption, List<MToolListOption> listOptions, IPath projectPath);

	/**
	 * Add library path setting
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param entry Entry.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddLibraryPathOperation(IProjectEngineSession session, String configurationId, MLibraryPath entry);

	/**
	 * Add library file setting
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param entry Entry.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddLibraryFileOperation(IProjectEngineSession session, String configurationId, MLibraryFile entry);

	/**
	 * Reset all module references
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createResetModuleReferencesOperation(IProjectEngineSession session, String configurationId);

	/**
	 * Add new module reference
	 *
	 * @param session Session.
	 * @param configurationId Configuration ID.
	 * @param entry Entry.
	 * @return operation.
	 */
	IConfigurationScopeEngineOperation createAddModuleReferenceOperation(IProjectEngineSession session, String configurationId, IModuleReference entry);

	/**
	 * Add module defined in current project
	 *
	 * @param session Session.
	 * @param model Model.
	 * @return operation.
	 */
	IProjectEngineOperation createAddProjectDefinedModuleOperation(IProjectEngineSession session, MProject model);

}
