/*
 * Keeps the build configurations of a project in memory and maps them to and from the project
 * model in the settings file. load, which revert also runs, reads the file and retries while the
 * file may be half written. It copies project and configuration properties into the descriptors
 * and picks the current configuration from a stored id, falling back to the first one. Edits
 * through addBuildConfiguration, removeBuildConfiguration, setCurrentConfiguration and the
 * descriptors stay in memory until save, update or create rebuilds the whole model with
 * createSettingsModel and overwrites the file. save also reports a changed current configuration
 * to the project manager by comparing against the id last loaded or saved.
 */
package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.BaseProjectHandle;
import com.pelnelio.ide.internal.api.project.core.BuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectManager;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelModuleUtils;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Handle of a {@link MbsProjectType} project. The project descriptor, the build configurations
 * with their build settings, and the current configuration are kept in the project's
 * {@link #SETTINGS_FILE}, a project model (.slsproj form) with one configuration per build
 * configuration.
 */
public class MbsProjectHandle extends BaseProjectHandle {

	/** The project file holding the build configurations and their settings. */
	public static final String SETTINGS_FILE = ".slsproject"; //$NON-NLS-1$

	/** Configuration property holding the build configuration id. */
	static final String CONFIG_ID = "configId"; //$NON-NLS-1$
	/** Project property holding the id of the current build configuration. */
	static final String CURRENT_CONFIG = "currentConfiguration"; //$NON-NLS-1$
	/** The project manager's session-only property, never saved. */
	private static final String GENERATION = "generation"; //$NON-NLS-1$

	// No initializers: load() runs from the super constructor and sets these.
	private List<MbsBuildConfiguration> configurations;
	/**
	 * The selected configuration; it is always an element of configurations, and null only while
	 * that list is empty.
	 */
	private MbsBuildConfiguration current;
	/**
	 * The model last read from the file; createSettingsModel takes only its project-level modules
	 * from it, while the configurations come from the MbsBuildConfiguration objects.
	 */
	private MProject settings;
	/**
	 * Id of the current configuration at the last load or save; save compares against it to decide
	 * whether to fire a change event.
	 */
	private String savedCurrentId;

	public MbsProjectHandle(IProjectManager manager, IProject project, IProjectType projectType) {
		// The descriptor passed up carries only the project name; everything else comes from the
		// settings file.
		super(manager, new ProjectDescriptor(project.getName()), project, projectType);
	}

	/**
	 * The project-level settings: project properties and project-wide module references.
	 */
	public MProject getProjectSettings() {
		return settings;
	}

	@Override
	protected void load() {
		super.load();
		configurations = new ArrayList<MbsBuildConfiguration>();
		current = null;
		// Clearing the descriptors along with the lists makes load repeatable for revert; without
		// it a second load would add every descriptor again.
		projDesc.buildConfigurationDescriptors().clear();
		settings = readSettings();

		Map<String, String> props = new LinkedHashMap<String, String>(settings.getProperties().map());
		// The current id is taken out so that it is not copied as an ordinary project property;
		// createSettingsModel puts it back from current.
		String currentId = props.remove(CURRENT_CONFIG);
		projDesc.getPropertyAccess().copyFrom(props);

		for (MConfiguration mconf : settings.getConfigurations()) {
			MbsBuildConfigurationDescriptor desc = new MbsBuildConfigurationDescriptor(projDesc);
			Map<String, String> cprops = new LinkedHashMap<String, String>(mconf.getProperties().map());
			// CONFIG_ID is stripped the same way; a configuration written without it uses its name
			// as its id.
			String id = cprops.remove(CONFIG_ID);
			desc.setId(id != null ? id : mconf.getName());
			desc.setName(mconf.getName());
			desc.setLabel(mconf.getLabel());
			desc.setDescription(mconf.getDescription());
			desc.getPropertyAccess().copyFrom(cprops);
			for (MToolOption opt : mconf.getToolOptions()) {
				desc.getAdditionalStockOptions().add(toToolOption(opt));
			}
			MbsBuildConfiguration conf = new MbsBuildConfiguration(this, desc, mconf);
			configurations.add(conf);
			projDesc.buildConfigurationDescriptors().add(desc);
			if (desc.getId().equals(currentId)) {
				current = conf;
			}
		}
		// With no stored id, or one that matched nothing, the first configuration becomes current.
		if (current == null && !configurations.isEmpty()) {
			current = configurations.get(0);
		}
		projDesc.setCurrentConfigurationDescriptor(current != null ? current.getDescriptor() : null);
		// Recording the loaded id means the next save fires no change event unless the current
		// configuration was switched.
		savedCurrentId = current != null ? current.getId() : null;
	}

	private MProject readSettings() {
		File file = getSettingsFile();
		// A read while another handle of the project writes the file may find it half written:
		// it is read again a little later.
		for (int attempt = 1; file != null && file.isFile(); attempt++) {
			try {
				return ProjectModelUtils.loadProjectModel(file.toURI());
			} catch (CoreException e) {
				// After the tenth failure the error is logged and an empty model is returned, so
				// the project loads with no configurations instead of throwing.
				if (attempt == 10) {
					Activator.reporter.logError("Failed to read the build settings of project " + project.getName(), e);
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException interrupted) {
					// The interrupt flag is restored before the interruption becomes a
					// cancellation.
					Thread.currentThread().interrupt();
					throw new OperationCanceledException("Reading the build settings of project " + project.getName() + " was interrupted");
				}
			}
		}
		MProject empty = ProjectModelFactory.eINSTANCE.createMProject();
		empty.setName(project.getName());
		return empty;
	}

	private File getSettingsFile() {
		IFile file = project.getFile(SETTINGS_FILE);
		// getLocation is null when the workspace cannot map the file to a local path; readSettings
		// then treats the settings as absent.
		return file.getLocation() != null ? file.getLocation().toFile() : null;
	}

	/**
	 * Flattens the model's list entries, in order, into a string array; an option with no entries
	 * gets an empty array, not null.
	 */
	static ToolOption toToolOption(MToolOption opt) {
		List<String> values = new ArrayList<String>();
		for (MToolListOption listOpt : opt.getToolListOptions()) {
			values.add(listOpt.getValue());
		}
		return new ToolOption(opt.getToolId(), opt.getOptionId(), opt.getValue(), values.toArray(new String[values.size()]));
	}

	/**
	 * The inverse of toToolOption: the tool id pattern and option id replacement are stored as the
	 * plain tool and option ids, and a null list value array adds no list entries.
	 */
	static MToolOption toMToolOption(IToolOption opt) {
		MToolOption mopt = ProjectModelFactory.eINSTANCE.createMToolOption();
		mopt.setToolId(opt.getToolIdPattern());
		mopt.setOptionId(opt.getOptionIdRepl());
		mopt.setValue(opt.getValueRepl());
		if (opt.getListValues() != null) {
			for (String value : opt.getListValues()) {
				MToolListOption listOpt = ProjectModelFactory.eINSTANCE.createMToolListOption();
				listOpt.setValue(value);
				mopt.getToolListOptions().add(listOpt);
			}
		}
		return mopt;
	}

	/**
	 * The handle's properties (layered over the project descriptor's) without the session-only
	 * ones.
	 */
	private Map<String, String> getPersistentProperties(Map<String, String> raw) {
		Map<String, String> props = new LinkedHashMap<String, String>(raw);
		// The key is removed in both its plain and "project."-prefixed spellings, so neither form
		// is written to the file.
		props.remove(GENERATION);
		props.remove("project." + GENERATION); //$NON-NLS-1$
		return props;
	}

	/**
	 * Builds the project model that is stored in {@link #SETTINGS_FILE}.
	 */
	public MProject createSettingsModel() {
		MProject out = ProjectModelFactory.eINSTANCE.createMProject();
		out.setName(project.getName());
		out.getProperties().putAll(getPersistentProperties(getPropertyAccess().getRawPropertyMap()));
		if (current != null) {
			out.getProperties().put(CURRENT_CONFIG, current.getId());
		}
		// Project-wide module references are the only part taken from the loaded model.
		out.getModules().addAll(EcoreTypeUtils.copyAll(settings.getModules()));
		for (MbsBuildConfiguration conf : configurations) {
			// The configuration's settings are the starting point; name, label, description,
			// properties and tool options are then overwritten from the descriptor, so the
			// descriptor's values win.
			MConfiguration mconf = EcoreTypeUtils.copy(conf.getSettings());
			mconf.setName(conf.getName());
			mconf.setLabel(conf.getLabel());
			mconf.setDescription(conf.getDescription());
			mconf.getProperties().clear();
			mconf.getProperties().putAll(getPersistentProperties(conf.getPropertyAccess().getRawPropertyMap()));
			// CONFIG_ID is put in after the persistent properties, so a property with the same key
			// cannot replace the real id.
			mconf.getProperties().put(CONFIG_ID, conf.getId());
			mconf.getToolOptions().clear();
			for (IToolOption opt : conf.getDescriptor().getAdditionalStockOptions()) {
				mconf.getToolOptions().add(toMToolOption(opt));
			}
			out.getConfigurations().add(mconf);
		}
		return out;
	}

	private void writeSettings(IProgressMonitor monitor) throws CoreException {
		String content = ProjectModelModuleUtils.storeMProjectModel(createSettingsModel());
		IFile file = project.getFile(SETTINGS_FILE);
		// Refreshing first lets exists() see a file changed outside the workspace. FORCE writes
		// even when the workspace is out of sync, and KEEP_HISTORY keeps the old content in local
		// history.
		file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, IResource.FORCE | IResource.KEEP_HISTORY, monitor);
		} else {
			file.create(in, IResource.FORCE, monitor);
		}
	}

	@Override
	public void create(IWriteableProjectDescriptor newProjDesc, MultiStatus status, IProgressMonitor monitor) throws CoreException {
		IBuildConfigurationDescriptor currentDesc = newProjDesc.getCurrentConfigurationDescriptor();
		for (IBuildConfigurationDescriptor desc : newProjDesc.getBuildConfigurationDescriptors()) {
			IBuildConfiguration conf = addBuildConfiguration(desc);
			// Identity comparison: only the very descriptor object marked current is selected
			// here; otherwise addBuildConfiguration makes the first added configuration current
			// when there was none.
			if (desc == currentDesc) {
				setCurrentConfiguration(conf);
			}
		}
		save(status, monitor);
	}

	@Override
	public void edit() throws CoreException {
		// the settings are held in memory until save
	}

	@Override
	public void editMetadata() throws CoreException {
		// the settings are held in memory until save
	}

	@Override
	public void revert() throws CoreException {
		// Re-reads the file, which discards every unsaved change to configurations, descriptors
		// and the current selection.
		load();
	}

	@Override
	public boolean synchronizeVariables(boolean isDescriptorDirty) {
		boolean applied = false;
		for (MbsBuildConfiguration conf : configurations) {
			// |= is used instead of || so that every configuration is synchronized even after one
			// of them reports a change.
			applied |= conf.synchronizeVariables(isDescriptorDirty);
		}
		return applied;
	}

	@Override
	public IBuildConfiguration[] getBuildConfigurations() {
		// A new array on each call; changing it leaves the handle's list as it is.
		return configurations.toArray(new IBuildConfiguration[configurations.size()]);
	}

	@Override
	public void setCurrentConfiguration(IBuildConfiguration buildConfig) throws CoreException {
		// A configuration that this handle's list does not contain, such as one from another
		// handle, is refused with a CoreException.
		if (!configurations.contains(buildConfig)) {
			throw Activator.reporter.newCoreException("Configuration " + buildConfig + " does not belong to project " + project.getName());
		}
		current = (MbsBuildConfiguration) buildConfig;
		projDesc.setCurrentConfigurationDescriptor(current.getDescriptor());
	}

	@Override
	public IBuildConfiguration getCurrentConfiguration() {
		return current;
	}

	@Override
	public IBuildConfiguration findBuildConfiguration(String id) {
		for (MbsBuildConfiguration conf : configurations) {
			// equals with a null argument is false, so a null id returns null.
			if (conf.getId().equals(id)) {
				return conf;
			}
		}
		return null;
	}

	@Override
	public IBuildConfiguration findBuildConfigurationByLabel(String label) {
		for (MbsBuildConfiguration conf : configurations) {
			if (Objects.equals(conf.getLabel(), label)) {
				return conf;
			}
		}
		return null;
	}

	@Override
	public void setConfigurationDirty(IBuildConfiguration buildConfiguration, boolean dirty) {
		// every save writes all configurations
	}

	/**
	 * Adds a configuration modelled on the given descriptor. A descriptor without an id, or with
	 * the id of a configuration already here, is given a new unique id first, and one with the
	 * name of a configuration already here a new name ("Debug" becomes "Debug_2"). The build
	 * settings are copied from the configuration that the descriptor's cloneConfigId names, if any.
	 */
	@Override
	public IBuildConfiguration addBuildConfiguration(IBuildConfigurationDescriptor newDesc) throws CoreException {
		if (newDesc.getId() == null || findBuildConfiguration(newDesc.getId()) != null) {
			// The inherited getId(newDesc) supplies the new id. The descriptor passed in is
			// changed in place, so the caller sees the final id and name.
			newDesc.setId(getId(newDesc));
		}
		String name = newDesc.getName();
		// The suffix is always applied to the original name: if "Debug" and "Debug_2" exist, the
		// loop tries "Debug_2" and then "Debug_3", never "Debug_2_2".
		for (int n = 2; configurations.stream().anyMatch(c -> Objects.equals(c.getName(), newDesc.getName())); n++) {
			newDesc.setName(name + "_" + n); //$NON-NLS-1$
		}
		// The source is looked up before the property is cleared below; a missing or unknown id
		// gives null, and the new configuration then starts from empty settings.
		IBuildConfiguration source = findBuildConfiguration((String) newDesc.getProperty(BuildConfigurationDescriptor.CLONE_CONFIG_ID));
		MbsBuildConfigurationDescriptor desc = new MbsBuildConfigurationDescriptor(projDesc);
		desc.setId(newDesc.getId());
		desc.setName(newDesc.getName());
		desc.setLabel(newDesc.getLabel());
		desc.setDescription(newDesc.getDescription());
		desc.getPropertyAccess().copyFrom(newDesc.getPropertyAccess().getRawPropertyMap());
		if (newDesc.getAdditionalStockOptions() != null) {
			desc.getAdditionalStockOptions().addAll(newDesc.getAdditionalStockOptions());
		}
		// The clone source is needed only once, so the property is cleared on the new descriptor
		// and never saved with it.
		if (!TextUtils.isEmpty((String) desc.getProperty(BuildConfigurationDescriptor.CLONE_CONFIG_ID))) {
			desc.setProperty(BuildConfigurationDescriptor.CLONE_CONFIG_ID, null);
		}
		MConfiguration mconf = source instanceof MbsBuildConfiguration ? EcoreTypeUtils.copy(((MbsBuildConfiguration) source).getSettings()) : ProjectModelFactory.eINSTANCE.createMConfiguration();
		mconf.setName(desc.getName());
		MbsBuildConfiguration conf = new MbsBuildConfiguration(this, desc, mconf);
		configurations.add(conf);
		projDesc.buildConfigurationDescriptors().add(desc);
		// The first configuration added to a project without one becomes current.
		if (current == null) {
			setCurrentConfiguration(conf);
		}
		return conf;
	}

	@Override
	public void removeBuildConfiguration(IBuildConfiguration buildConfig) throws CoreException {
		// remove returns false for a configuration not held here, and nothing else changes then.
		if (!configurations.remove(buildConfig)) {
			return;
		}
		projDesc.buildConfigurationDescriptors().remove(buildConfig.getDescriptor());
		if (current == buildConfig) {
			// When the current configuration is removed, the first remaining one takes its place,
			// or none if the list is now empty.
			current = configurations.isEmpty() ? null : configurations.get(0);
			projDesc.setCurrentConfigurationDescriptor(current != null ? current.getDescriptor() : null);
		}
	}

	/**
	 * Writes the project defined modules and the settings file. A change of the current
	 * configuration since the last save is then announced through the project manager.
	 */
	@Override
	public void save(MultiStatus status, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		writePDMs(monitor);
		writeSettings(monitor);
		String currentId = current != null ? current.getId() : null;
		// The event fires only after both writes succeed. If either throws, savedCurrentId stays
		// unchanged and a later save fires the event. Switching from Debug to Release and saving
		// fires once with (Debug, Release); a second save fires nothing.
		if (!Objects.equals(currentId, savedCurrentId)) {
			String prevId = savedCurrentId;
			savedCurrentId = currentId;
			manager.fireCurrentBuildConfigurationChanged(this, prevId, currentId);
		}
	}

	@Override
	public void update(MultiStatus status) throws CoreException {
		// Unlike save, this writes only the settings file and fires no change event.
		writeSettings(new NullProgressMonitor());
	}

	@Override
	public void update() throws CoreException {
		update(null);
	}

	/**
	 * Sets a property on the configuration's descriptor, or on the project descriptor for an empty
	 * configuration id.
	 */
	void setDescriptorProperty(String configId, String key, Object value) {
		// The same null-or-empty rule as getSettings in the operation handler selects the project
		// descriptor; any other id selects that configuration's descriptor.
		IWriteableDescriptor target = configId == null || configId.isEmpty() ? projDesc
				: (IWriteableDescriptor) findBuildConfiguration(configId).getDescriptor();
		target.setProperty(key, value);
	}
}
