/*
 * Turns project engine operations into edits of the in-memory build settings that an
 * MbsProjectHandle holds. Each handler finds its target through getSettings. A null or empty
 * configuration id selects the project-level settings, and any other id selects that build
 * configuration's settings; an unknown id is logged and yields null. List-valued settings stay
 * free of duplicates, either through addUnique or by removing the entry with the same key before
 * appending the new one, so repeating an operation replaces an entry instead of piling up copies.
 * Nothing reaches disk until commit, which has the handle rewrite its settings file; load does
 * nothing because the handle already holds the settings.
 */
package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ProjectCommonProperties;
import com.pelnelio.ide.internal.api.project.core.engine.BaseProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddIncludePathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryFileSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryPathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddMacroDefinitionSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddModuleReferenceOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddSourceFolderToConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddToolOptionOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ExcludeResourceFromConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IncludeResourceIntoConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ResetModuleReferencesOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationOutputBaseNameOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPostbuildStepOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPrebuildStepOperation;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;
import com.pelnelio.ide.internal.project.core.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Applies the build setting operations of the project engine to the settings of a
 * {@link MbsProjectHandle}: each operation changes the settings of the configuration it names (the
 * project's own settings for an empty configuration id). commit saves them.
 */
public class MbsProjectEngineOperationHandler extends BaseProjectEngineOperationHandler {

	/**
	 * The same handle the base class receives, narrowed to the Mbs type; the constructor's cast
	 * throws ClassCastException for any other handle type.
	 */
	private final MbsProjectHandle handle;

	public MbsProjectEngineOperationHandler(IProjectHandle handle) {
		super(handle);
		this.handle = (MbsProjectHandle) handle;
	}

	@Override
	public void load() throws CoreException {
		// the handle holds the settings
	}

	@Override
	public void commit() throws CoreException {
		// update() rebuilds and writes the settings of every configuration, so one commit after
		// many operations persists all of them together.
		handle.update();
	}

	/**
	 * The settings of the named configuration, the project's settings for an empty id, or null
	 * (logged) for an unknown configuration.
	 */
	private MConfigSettings getSettings(String configId) {
		// Null and empty ids both mean the project-level settings, the same rule that
		// setDescriptorProperty applies, so callers may pass either form for project-wide changes.
		if (configId == null || configId.isEmpty()) {
			return handle.getProjectSettings();
		}
		IBuildConfiguration conf = handle.findBuildConfiguration(configId);
		if (conf == null) {
			Activator.reporter.logError("no build configuration " + configId + " in " + handle.getName());
			return null;
		}
		// findBuildConfiguration searches only the handle's list of MbsBuildConfiguration, so this
		// cast holds for any configuration it returns.
		return ((MbsBuildConfiguration) conf).getSettings();
	}

	private static String toPath(IPath path) {
		// A null path becomes the empty string instead of failing. The portable form uses forward
		// slashes, so the same folder gives an equal string on every platform, and addUnique and
		// remove depend on that equality.
		return path == null ? "" : path.toPortableString(); //$NON-NLS-1$
	}

	/**
	 * A linear contains check keeps insertion order and stops a second equal entry; adding "src"
	 * twice leaves one "src".
	 */
	private static void addUnique(List<String> list, String value) {
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	@Override
	public void handleAddSourceFolderToConfigurationOperation(AddSourceFolderToConfigurationOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			addUnique(settings.getSourceFolders(), toPath(operation.getProjectPath()));
		}
	}

	@Override
	public void handleExcludeResourceFromConfigurationOperation(ExcludeResourceFromConfigurationOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			// Exclusion is stored as a path string; the include handler below removes that exact
			// string, so both sides must build it through toPath.
			addUnique(settings.getExcludedPaths(), toPath(operation.getProjectPath()));
		}
	}

	@Override
	public void handleIncludeResourceIntoConfigurationOperation(IncludeResourceIntoConfigurationOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			// remove(Object) drops the first equal entry only, and addUnique keeps at most one;
			// including a path that was never excluded changes nothing.
			settings.getExcludedPaths().remove(toPath(operation.getProjectPath()));
		}
	}

	@Override
	public void handleSetConfigurationOutputBaseNameOperation(SetConfigurationOutputBaseNameOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			// The setter replaces the previous value outright; whatever the operation returns,
			// null included, is stored as is.
			settings.setOutputFileBase(operation.getOutputBaseName());
		}
	}

	@Override
	public void handleSetConfigurationPrebuildStepOperation(SetConfigurationPrebuildStepOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			settings.setPrebuildStep(operation.getPrebuildStep());
		}
	}

	@Override
	public void handleSetConfigurationPostbuildStepOperation(SetConfigurationPostbuildStepOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			settings.setPostbuildStep(operation.getPostbuildStep());
		}
	}

	/**
	 * Include paths are kept once per URI; a later one replaces the earlier.
	 */
	@Override
	public void handleAddIncludePathSettingOperation(AddIncludePathSettingOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		// instanceof is false for null, so an unknown configuration (already logged by
		// getSettings) ends here quietly, as do settings that are not an MSettingsSite.
		if (!(settings instanceof MSettingsSite)) {
			return;
		}
		List<MIncludePath> paths = ((MSettingsSite) settings).getIncludePaths();
		String uri = operation.getUri().toString();
		// Matching is on the URI string: adding "file:/inc" again with other user or builtin flags
		// removes the old entry and appends the new one at the end, so the latest operation wins
		// and moves to the back of the list.
		paths.removeIf(p -> uri.equals(p.getUri()));
		MIncludePath path = ProjectModelFactory.eINSTANCE.createMIncludePath();
		path.setUri(uri);
		path.setUser(operation.isUser());
		path.setBuiltin(operation.isBuiltin());
		path.setLanguageCompatibility(operation.getLanguageCompatibility());
		paths.add(path);
	}

	/**
	 * Macros are kept once per name; a later one replaces the earlier.
	 */
	@Override
	public void handleAddMacroDefinitionSettingOperation(AddMacroDefinitionSettingOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (!(settings instanceof MSettingsSite)) {
			return;
		}
		List<MMacroDefinition> macros = ((MSettingsSite) settings).getMacroDefinitions();
		// Objects.equals lets a null name match an existing null-named macro, so unnamed
		// definitions are also kept once.
		macros.removeIf(m -> Objects.equals(m.getName(), operation.getName()));
		MMacroDefinition macro = ProjectModelFactory.eINSTANCE.createMMacroDefinition();
		macro.setName(operation.getName());
		macro.setValue(operation.getValue());
		macro.setBuiltin(operation.isBuiltin());
		macro.setLanguageCompatibility(operation.getLanguageCompatibility());
		macros.add(macro);
	}

	/**
	 * Tool options become additional stock options of the configuration, once per tool and option
	 * id.
	 */
	@Override
	public void handleAddToolOptionOperation(AddToolOptionOperation operation, IProgressMonitor monitor) throws CoreException {
		// Tool options belong to a build configuration only; unlike getSettings, no project-level
		// target is chosen for an empty id.
		IBuildConfiguration conf = handle.findBuildConfiguration(operation.getBuildConfiguration());
		if (conf == null) {
			Activator.reporter.logError("no build configuration " + operation.getBuildConfiguration() + " in " + handle.getName());
			return;
		}
		// createSettingsModel writes out whatever this accessor returns, one MToolOption per
		// entry, so the edits below reach the file on commit.
		List<IToolOption> options = conf.getDescriptor().getAdditionalStockOptions();
		Iterator<IToolOption> iter = options.iterator();
		while (iter.hasNext()) {
			IToolOption opt = iter.next();
			// An existing option matches when its tool id pattern and option id replacement equal
			// the operation's tool and option ids; every match is removed through the iterator,
			// which avoids ConcurrentModificationException, before the new option is appended.
			if (Objects.equals(opt.getToolIdPattern(), operation.getToolId()) && Objects.equals(opt.getOptionIdRepl(), operation.getOptionId())) {
				iter.remove();
			}
		}
		options.add(new ToolOption(operation.getToolId(), operation.getOptionId(), operation.getValue(), operation.getListValues()));
	}

	@Override
	public void handleAddLibraryPathSettingOperation(AddLibraryPathSettingOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (!(settings instanceof MSettingsSite)) {
			return;
		}
		List<MLibraryPath> paths = ((MSettingsSite) settings).getLibraryPaths();
		String uri = operation.getLibraryURI().toString();
		// The same replace-by-URI rule as include paths applies; besides the URI, only the builtin
		// flag is carried over.
		paths.removeIf(p -> uri.equals(p.getUri()));
		MLibraryPath path = ProjectModelFactory.eINSTANCE.createMLibraryPath();
		path.setUri(uri);
		path.setBuiltin(operation.isBuiltin());
		paths.add(path);
	}

	@Override
	public void handleAddLibraryFileSettingOperation(AddLibraryFileSettingOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (!(settings instanceof MSettingsSite)) {
			return;
		}
		List<MLibraryFile> files = ((MSettingsSite) settings).getLibraryFiles();
		String name = operation.getLibraryName();
		// A library file may be given by name only, and its URI is then null.
		String uri = operation.getLibraryURI() != null ? operation.getLibraryURI().toString() : null;
		// The key is the pair of name and URI: "m" with no URI and "m" with a URI stay as two
		// entries, while repeating the same pair replaces that entry.
		files.removeIf(f -> Objects.equals(name, f.getName()) && Objects.equals(uri, f.getUri()));
		MLibraryFile file = ProjectModelFactory.eINSTANCE.createMLibraryFile();
		file.setName(name);
		file.setUri(uri);
		file.setBuiltin(operation.isBuiltin());
		files.add(file);
	}

	@Override
	public void handleResetModuleReferencesOperation(ResetModuleReferencesOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings != null) {
			// Both stores of module references are reset: the modules in the settings model, and
			// the referencedModules descriptor property, which becomes an empty list instead of
			// being removed.
			settings.getModules().clear();
			handle.setDescriptorProperty(operation.getBuildConfiguration(), ProjectCommonProperties.REFERENCED_MODULES, new ArrayList<IModuleReference>());
		}
	}

	/**
	 * Records the module in the settings and the reference, with its builtin sources and
	 * exclusions, in the "referencedModules" property; both once per module id.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void handleAddModuleReferenceOperation(AddModuleReferenceOperation operation, IProgressMonitor monitor) throws CoreException {
		MConfigSettings settings = getSettings(operation.getBuildConfiguration());
		if (settings == null) {
			return;
		}
		IModuleReference ref = operation.getModuleReference();
		// Replacing by module id leaves at most one module per id in the settings.
		settings.getModules().removeIf(m -> Objects.equals(m.getId(), ref.getId()));
		// When the reference carries no module, a new empty MModule is created so that the id is
		// still recorded.
		MModule module = ref.getModule() != null ? EcoreTypeUtils.copy(ref.getModule()) : ProjectModelFactory.eINSTANCE.createMModule();
		// The id always comes from the reference, so the stored module's id matches the key used
		// for removal above.
		module.setId(ref.getId());
		settings.getModules().add(module);

		String configId = operation.getBuildConfiguration();
		List<IModuleReference> refs;
		// The same null-or-empty rule as getSettings picks the project descriptor; any other id
		// picks the named configuration's descriptor.
		if (configId == null || configId.isEmpty()) {
			refs = (List<IModuleReference>) handle.getDescriptor().getProperty(ProjectCommonProperties.REFERENCED_MODULES);
		} else {
			refs = (List<IModuleReference>) handle.findBuildConfiguration(configId).getDescriptor().getProperty(ProjectCommonProperties.REFERENCED_MODULES);
		}
		// The property is rebuilt as a new list each time, so the list stored before is not
		// modified; a missing property starts from an empty list.
		refs = refs != null ? new ArrayList<IModuleReference>(refs) : new ArrayList<IModuleReference>();
		refs.removeIf(r -> Objects.equals(r.getId(), ref.getId()));
		refs.add(ref);
		// The list is written back through the handle, to the same descriptor it was read from, by
		// the same id rule.
		handle.setDescriptorProperty(configId, ProjectCommonProperties.REFERENCED_MODULES, refs);
	}
}
