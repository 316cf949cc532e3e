package com.pelnelio.ide.internal.api.project.core.scripting;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ISelectableDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.KitPartUtils;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.scripting.core.ScriptModuleUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.project.core.Activator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Collection of utility methods useful when writing scripts working with
 * projects.
 * 
 */
public final class ProjectScriptingUtils {

	private ProjectScriptingUtils() {
		// to prevent instances of this class
	};

	/**
	 * Accepts an IProjectHandle, an IProject, or any other value, which is turned into a project
	 * name by String.valueOf. Throws CoreException if no handle is found.
	 */
	public static IProjectHandle formatToProjectHandle(Object project) throws CoreException {

		IProjectHandle handle = null;

		// interpret the argument according to its actual type
		if (project instanceof IProjectHandle) {
			handle = (IProjectHandle) project;
		} else if (project instanceof IProject) {
			handle = Project.manager().getProjectHandle((IProject) project);
		} else {
			handle = Project.manager().getProjectHandle(String.valueOf(project));
		}

		if (handle == null) {
			throw Activator.reporter.newCoreException("no such project: " + project + "; not found or not a Studio project");
		}

		// make sure we have a non-obsolete handle
		if (handle.getProject() instanceof Resource) {
			// good
		} else {
			// we need a new handle
			String projName = handle.getProject().getName();
			
			// flush old handle
			Project.manager().flushHandle(handle);
			
			// get a new fresh handle
			handle = Project.manager().getProjectHandle(projName);
		}
		
		// If the first handle's project was not a Resource, the handle was flushed and fetched
		// again by name. This line relies on that new handle.
		assert handle.getProject() instanceof Resource;

		return handle;
	}

	/**
	 * A String is matched first as a configuration label, then through findBuildConfiguration. Any
	 * other type, including null, ends in the CoreException below.
	 */
	public static IBuildConfiguration formatToBuildConfig(IProjectHandle handle, Object configuration) throws CoreException {

		IBuildConfiguration config = null;

		// interpret the argument according to its actual type
		if (configuration instanceof IBuildConfiguration) {

			config = (IBuildConfiguration) configuration;

		} else if (configuration instanceof String) {

			config = handle.findBuildConfigurationByLabel((String) configuration);
			if (config == null) {
				config = handle.findBuildConfiguration((String) configuration);
			}
		}

		if (config == null) {
			throw Activator.reporter.newCoreException("no such configuration: " + configuration + "; not found or not a Studio project");
		}

		return config;
	}

	/**
	 * Validates that the ID entered is a valid descriptor of this type and,
	 * if auto-enable is off, checks that it is enabled.
	 * 
	 * @param manager
	 * @param options
	 * @param optionId
	 * @param autoEnable
	 * @return String the descriptor ID
	 * @throws CoreException
	 */
	private static String validateDescId(IManager<?, ?> manager,
			Map<String, Object> options, String optionId,
			boolean autoEnable) throws CoreException {
		String id = null;

		// A value that is neither an IDescriptor nor a String counts as not given, and null is
		// returned.
		Object object = options.get(optionId);
		if (object instanceof IDescriptor) {
			id = ((IDescriptor) object).getId();
			// A descriptor is replaced by its ID in the options, so later steps only see String
			// IDs.
			options.put(optionId, id);
		} else if (object instanceof String) {
			id = (String) object;
		}

		// nothing to check if nothing was given
		if (TextUtils.isEmpty(id)) {
			return null;
		}

		// check the descriptor ID is valid
		IDescriptor desc = manager.findDescriptor(id);
		if (desc == null) {
			throw Activator.reporter.newCoreException("Input option " + optionId
					+ " does not exist! " + optionId + " = " + id);
		}

		// check that it is enabled
		if (!autoEnable) {
			// The result is discarded. Only the effect or exception of the call matters here.
			manager.get(desc.getId());
		}

		return desc.getId();

	}

	/**
	 * Sets all the values for a project that is going to be imported. This fills in the
	 * entries in the options that are still null with some values from the project. This
	 * ensures that import does not fall back onto the first values that are returned from
	 * this command.
	 * 
	 * @param options
	 * @param template
	 * @param project
	 * @throws CoreException
	 */
	public static void getImportValues(Map<String, Object> options,
			ITemplate template, MProject project) throws CoreException {

		// defaults string
		String defaultName = (String) template.getProperty("defaultName");
		// Template values overwrite the project's only when they are non-empty. Lists are joined
		// with spaces, so ["a", "b"] becomes "a b".
		if (!TextUtils.isEmpty(defaultName)) {
			project.setName(defaultName);
		}
		List<String> kitCompat = (List<String>) template.getProperty("kitCompatibility");
		if (kitCompat != null && kitCompat.size() > 0) {
			project.setKitCompatibility(TextUtils.catenateStrings(kitCompat, " "));
		}
		List<String> partCompat = (List<String>) template.getProperty("partCompatibility");
		if (partCompat != null && partCompat.size() > 0) {
			project.setPartCompatibility(TextUtils.catenateStrings(partCompat, " "));
		}
		// add SDK
		String sdkCompat = (String) template.getProperty("contributingSdk");
		if (!TextUtils.isEmpty(sdkCompat)) {
			project.setSdkCompatibility(sdkCompat);
		}
		// add toolchain
		List<String> tcCompat = (List<String>) template.getProperty("toolchainCompatibility");
		if (tcCompat != null && tcCompat.size() > 0) {
			project.setToolchainCompatibility(TextUtils.catenateStrings(tcCompat, " "));
		}
		getImportValues(options, project);
	}

	/**
	 * Sets all the values for a project that is going to be imported. This fills in the
	 * entries in the options that are still null with some values from the project. This
	 * ensures that import does not fall back onto the first values that are returned from
	 * this command.
	 * 
	 * @param options
	 * @param project this may be null and only used to fill in values
	 * that were not set in the options
	 * @return Map
	 * @throws CoreException
	 */
	public static Map<String, Object> getImportValues(Map<String, Object> options,
			MProject project) throws CoreException {
		// The flag is stored back as a Boolean, so the options always hold a value for it.
		boolean doAutoEnable = !ScriptModuleUtils.getBoolean(options, "noAutoEnable");
		options.put("noAutoEnable", !doAutoEnable);

		// Validation runs in the order kit, part, SDK, toolchain. The first unknown ID stops the
		// import with a CoreException.
		String kitId = validateDescId(Kit.manager(), options,
				"kitID", doAutoEnable);
		String partId = validateDescId(Part.manager(), options,
				"partID", doAutoEnable);
		String sdkId = validateDescId(SDK.manager(), options,
				"sdkID", doAutoEnable);
		String toolchainId = validateDescId(Toolchain.manager(), options,
				"toolchainID", doAutoEnable);

		// These stay "ALL" only when no project is given.
		String kitCompat = "ALL";
		String sdkCompat = "ALL";
		String tcCompat = "ALL";
		String partCompat = "ALL";

		// place all the compatibility options in place
		// this will be read in if you are importing a project
		if (project != null) {
			kitCompat = project.getKitCompatibility();
			sdkCompat = project.getSdkCompatibility();
			tcCompat = project.getToolchainCompatibility();
			partCompat = project.getPartCompatibility();
		}

		// projectLocation is the canonical location option for export
		if (options.get("projectLocation") == null) {
			// An empty projectLocation is filled from projectDestination.
			options.put("projectLocation",
					options.get("projectDestination"));
		}

		options.put(
				"noAutoUniquifyProjectName",
				ScriptModuleUtils.getBoolean(
						options, 
						"noAutoUniquifyProjectName"));
		if (options.get("projectName") == null && project != null) {
			options.put("projectName", project.getName());
		}

		if (options.get("contentRoot") == null && project != null) {
			options.put("contentRoot", project.getContentRoot());
		}
		// don't permit null values in the options
		// these should be adjusted back to the most
		// appropriate choice that can be made
		if (kitId == null) {
			// The kit is defaulted first, because the part default below depends on kitId. The
			// part is defaulted before SDK and toolchain, which both depend on partId.
			kitId = KitPartUtils.getDefaultKitForCompatibility(
					kitCompat, partCompat);
			kitId = resolveDescriptorId(Kit.manager(), kitId);
			options.put("kitID", kitId);
		}
		if (partId == null) {
			partId = KitPartUtils.getDefaultPartIdForKitAndProject(partCompat, kitId);
			partId = resolveDescriptorId(Part.manager(), partId);
			options.put("partID", partId);
		}
		if (sdkId == null) {
			// An empty compatibility from the project is treated the same as "ALL".
			if ((sdkCompat == null) || (sdkCompat.isEmpty())) {
				sdkCompat = "ALL";
			}
			sdkId = ManagerUtils.getDefaultEntityIdWithPart(SDK.manager(),
					sdkCompat, partId);
			if (TextUtils.isEmpty(sdkId)) {
				// With no compatible SDK, the NONE SDK ID is used, so sdkID is never left empty.
				sdkId = ISDKManager.NONE_SDK_ID;
			}
			sdkId = resolveDescriptorId(SDK.manager(), sdkId);
			options.put("sdkID", sdkId);
		}
		if (toolchainId == null) {
			if ((tcCompat == null) || (tcCompat.isEmpty())) {
				tcCompat = "ALL";
			}
			toolchainId = ManagerUtils.getDefaultEntityIdWithPart(
					Toolchain.manager(), tcCompat, partId);
			if (TextUtils.isEmpty(toolchainId)) {
				// With no compatible toolchain, the fixed no-toolchain ID is used instead.
				toolchainId = "com.pelnelio.ide.project.core.noToolChain:0.0.0";
			}
			toolchainId = resolveDescriptorId(Toolchain.manager(), toolchainId);
			options.put("toolchainID", toolchainId);
		}

		// try and enable any disabled descriptors if auto-enable is on
		if (doAutoEnable) {
			// This runs after the defaults are filled, so defaulted IDs get enabled as well.
			// Failures for all four are collected into one status before a single exception is
			// thrown.
			MultiStatus status = new MultiStatus(Activator.ID, IStatus.OK, "The project failed to auto-enable", null);
			
			handleEnablement(status, kitId, partId, sdkId, toolchainId);
			
			if (!status.isOK()) {
				throw new CoreException(status);
			}
		}

		// place the stock configurations in place
		List<IStockConfigurationDescriptor> stockConfigs = stockConfigsListFormatting(options);

		// create a list of stockConfigs if was not found above
		// and only allow buildConfigurations from toolchains that
		// have been enabled
		if (stockConfigs.size() == 0) {
			// Used only when the options gave no usable stock configuration. The list is taken
			// from the stock configurations of the chosen toolchain.
			IStockConfiguration[] confs = StockConfiguration.manager()
					.getStockConfigurations(toolchainId);
			for (IStockConfiguration conf : confs) {
				stockConfigs
						.add(conf.getDescriptor());
			}
		}
		// if we don't have any build configurations to choose from, enable one
		if (stockConfigs.size() == 0) {
			// As a last resort, all stock configuration descriptors of the toolchain are enabled
			// and used.
			IStockConfigurationDescriptor[] configDescs = StockConfiguration.manager()
					.getStockConfigurationDescriptors(toolchainId);
			StockConfiguration.manager().enable(configDescs);
			
			stockConfigs = Arrays.asList(configDescs);
		}

		// The options end up holding a list of descriptors in place of whatever form was given.
		options.put("stockConfigurations", stockConfigs);

		// The list is empty here only if the toolchain has no stock configuration descriptors at
		// all.
		if (stockConfigs == null || stockConfigs.isEmpty()) {
			throw Activator.reporter.newCoreException(MessageFormat.format("Stock configurations were not set and could not be inferred for project: {0}", project.getName()));
		}

		IStockConfigurationDescriptor currentConfig = formatToStockConfigs(options
				.get("currentConfigurations"));
		
		if (currentConfig == null) {
			// The current configuration defaults to the first stock configuration.
			currentConfig = stockConfigs.get(0);
		}
		
		options.put("currentConfigurations", currentConfig);

		// set the import mode in the options
		ImportMode importMode = getImportMode(options);

		options.put("importMode", importMode);

		// set the build artifact type in the options
		String artTypeStr = (String) options.get("buildArtifactType");
		IProjectDescriptor.BuildArtifactType artifactType = null;
		if (!TextUtils.isEmpty(artTypeStr)) {
			// valueOf needs the exact constant name and throws IllegalArgumentException for any
			// other text.
			artifactType = IProjectDescriptor.BuildArtifactType.valueOf(artTypeStr);
		} else {
			artifactType = TemplateUtils.fetchBuildArtifactType(project);
		}
		options.put("buildArtifactType", artifactType);

		return options;
	}

	/**
	 * Gets the import mode.
	 *
	 * @param options the options
	 * @return the import mode
	 */
	public static ImportMode getImportMode(Map<String, Object> options) {
		Object importModeObj = options.get("importMode");
		
		// Null or a value of any other type gives LINK_LIBRARIES. A String must be an exact
		// constant name, or valueOf throws IllegalArgumentException.
		ImportMode importMode = ImportMode.LINK_LIBRARIES; // default
		if (importModeObj instanceof String) {
			importMode = ImportMode.valueOf((String) importModeObj);
		} else if (importModeObj instanceof ImportMode) {
			importMode = (ImportMode) importModeObj;
		}
		return importMode;
	}

	/**
	 * Gets a list of the stock configuration descriptors from either the list or a singular entry.
	 * Converts all of the entries into IStockConfigurationDescriptor objects if possible. If any
	 * object cannot be converted to a IStockConfigurationDescriptor object it will be ignored.
	 * 
	 * @param options
	 * @return List of stock configuration descriptors
	 * @throws CoreException
	 */
	public static List<IStockConfigurationDescriptor> stockConfigsListFormatting(
			Map<String, Object> options) throws CoreException {
		
		// Always returns a new mutable list, which is empty when the option is missing. Entries
		// that formatToStockConfigs turns into null are dropped.
		List<IStockConfigurationDescriptor> stockConfigs =  new ArrayList<IStockConfigurationDescriptor>();
		
		if (options.get("stockConfigurations") != null) {
			// if it's a single entity put it into a list
			if (!(options.get("stockConfigurations") instanceof List)) {
				IStockConfigurationDescriptor converted = formatToStockConfigs(options
						.get("stockConfigurations"));
				
				if (converted != null) {
					stockConfigs.add(converted);
				}
			} else {
				// it is a list already, so step it and pick out config descriptor ids
				for (
						Object config : 
						(List<Object>) options.get("stockConfigurations")
						) {
					IStockConfigurationDescriptor converted = formatToStockConfigs(config);
					
					if (converted != null) {
						stockConfigs.add(converted);
					}
				}
			}
		}
		return stockConfigs;
	}

	/**
	 * Converts any kind of valid entry to a StockConfigurationDescriptor. These
	 * types may be strings, instances of {@link IStockConfiguration} or
	 * {@link IStockConfigurationDescriptor} objects.
	 * 
	 * Any object that is not one of these types will return null.
	 * 
	 * @param object
	 * @return StockConfiguration Descriptor
	 * @throws CoreException
	 */
	public static IStockConfigurationDescriptor formatToStockConfigs(
			Object object) throws CoreException {
		IStockConfigurationDescriptor itemDescriptor = null;

		// interpret the argument according to its actual type
		if (object instanceof String) {
			// A String is looked up as a descriptor ID.
			itemDescriptor = StockConfiguration
					.manager().findDescriptor((String) object);
		} else if (object instanceof IStockConfiguration) {
			itemDescriptor = ((IStockConfiguration) object)
					.getDescriptor();
		} else if (object instanceof IStockConfigurationDescriptor) {
			itemDescriptor = (IStockConfigurationDescriptor) object;
		}

		return itemDescriptor;
	}

	/**
	 * Runs the build setup and synchronization for a project.
	 * This is used to make sure that the project resources are
	 * set up prior to building
	 * 
	 * @param project
	 * @param doAutoEnable - true to enable any disabled elements of the project first
	 * @throws CoreException
	 */
	public static void doBuildSetup(IProject project, boolean doAutoEnable) throws CoreException {

		IProjectHandle handle = Project.manager().getProjectHandle(project);

		if (doAutoEnable) {
			doAutoEnablement(handle);
		}

		// The handle is opened for edit only when the call with false returns true. It is saved
		// only when the call with true also returns true.
		if (handle.synchronizeVariables(false)) {
			handle.edit();
			if (handle.synchronizeVariables(true)) {
				handle.save(new NullProgressMonitor());
			}
		}
	}

	public static void doProjectSetup(IProjectDescriptor project, boolean doAutoEnable) throws CoreException {
		
		// A null project skips all checks.
		if (doAutoEnable && project != null) {
			// check if the any of the items are disabled
			MultiStatus status = new MultiStatus(
					Activator.ID,
					IStatus.OK,
					"The project " + project.getName() + " is not valid:", null);
			handleEnablement(status, project);
			if (!status.isOK()) {
				throw new CoreException(status);
			}
		}
	}
	/**
	 * Checks the setup of the project for any disabled elements in it
	 * and enables any disabled elements. Any errors will result in a CoreException
	 * containing the status object of the elements that were not found.
	 * 
	 * @param handle
	 * @throws CoreException
	 */
	private static void doAutoEnablement(IProjectHandle handle)
			throws CoreException {
		// A null handle is ignored.
		if (handle == null) {
			return;
		}
		MultiStatus status = new MultiStatus(Activator.ID, IStatus.OK,
				"The project " + handle.getName() + " is not valid:", null);

		// check all the configurations and ensure that all items are enables
		for (IBuildConfiguration conf : handle.getBuildConfigurations()) {
			IBuildConfigurationDescriptor confDesc = conf.getDescriptor();
			handleEnablement(status, confDesc);
			
			// check stock build configurations need to be enabled separately
			doAutoEnable(status, "stockConfigs", StockConfiguration.manager(),
					confDesc.getStockConfigurationId());
		}

		if (!status.isOK()) {
			throw new CoreException(status);
		}
	}

	private static void handleEnablement(MultiStatus status, ISelectableDescriptor confDesc) {
		String kitId = confDesc.getKitId();
		String partId = confDesc.getPartId();
		String sdkId = confDesc.getSdkId();
		String toolchainId = confDesc.getToolchainId();

		handleEnablement(status, kitId, partId, sdkId, toolchainId);
	}

	private static void handleEnablement(MultiStatus status, String kitId, String partId, String sdkId,
			String toolchainId) {
		// check that all objects are enabled
		doAutoEnable(status, "kit", Kit.manager(), kitId);
		doAutoEnable(status, "part", Part.manager(), partId);
		doAutoEnable(status, "SDK", SDK.manager(), sdkId);
		doAutoEnable(status, "toolchain", Toolchain.manager(),
				toolchainId);
		
	}

	/**
	 * Uses the specified manager to enable the specified resource.
	 * 
	 * @param <Descriptor>
	 * @param <Entity>
	 * @param status
	 * @param label
	 * @param manager
	 * @param id
	 */
	private static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> void doAutoEnable(
			MultiStatus status, String label, IManager<Descriptor, Entity> manager,
			String id) {
		// An empty ID means the item is not set, which is not an error.
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// check that the descriptor is known
		Descriptor desc =  manager.findDescriptor(id);
		if (desc == null) {
			status.add(Activator.reporter.newErrorStatus(
					MessageFormat.format("no such {0} is known: {1}", label, id), null));
			return;
		}
		
		// check that the descriptor is enabled
		try {
			// A CoreException from enable or get is recorded in the status, and the remaining
			// items are still processed.
			manager.enable(desc);
			// this performs any conversions from the descriptor
			manager.get(desc);
		} catch (CoreException e) {
			status.add(e.getStatus());
		}
	}
	
	/**
	 * Finds a compatible descriptor and uses it's ID instead of the passed in
	 * ID. This will prevent issues if the platform being tested with does not
	 * have the exact descriptor that a template is expecting.
	 * @param <Descriptor>
	 * @param mgr
	 * @param id
	 * @return resolved ID
	 */
	private static <Descriptor extends IDescriptor> String resolveDescriptorId(
			IRegistry<Descriptor> mgr, String id) {
		Descriptor desc = mgr.findCompatibleDescriptor(id);
		// Falls back to the given ID when no compatible descriptor exists.
		return desc != null ? desc.getId() : id;
	}
}
