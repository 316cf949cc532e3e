/*
 * Imports an existing project model into the workspace. setupImportDescriptor opens a progress
 * task and runs a fixed pipeline: it rebuilds build configuration descriptors from the model, then
 * walks the settings sites several times to import, report, migrate, convert and finalize options,
 * then wraps the model in a hidden template and creates or moves the Eclipse project. Each walk is
 * an anonymous BaseSettingsSiteSwitch, which resolves the build configuration, toolchain and
 * generic option mapper of a model configuration and then passes that configuration's sites to the
 * step's handler. The steps must run in this order because each one works on the converted options
 * the step before it left. writeImportReport is called separately and writes the collected report
 * into the descriptor's project.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectEngine;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingEngine;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelSwitch;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.model.ProjectModelTemplateFactory;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.adapters.IToolchainOptionAdapter;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.EObject;

public class ImportProjectModelEngine implements IImportProjectEngine {

	/**
	 * Name of the report file that writeImportReport creates at the project root, replacing any
	 * earlier copy.
	 */
	public static final String IMPORTED_PROJECT_REPORT_HTML = "imported_project_report.html";
	
	/**
	 * Gets the workspace project handle by the descriptor's name; the project need not exist yet.
	 * It runs the import inside a 40-unit task, and done is called in finally, so the monitor is
	 * closed even when the import throws.
	 */
	@Override
	public void setupImportDescriptor(IImportProjectDescriptor descr, IProgressMonitor monitor) throws CoreException {
		String projectName = descr.getName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProject project = workspace.getRoot().getProject(projectName);

		try {
			monitor.beginTask("", 40); 
			doUpdateFromExistingProject(descr, project, monitor);

		} finally {
			monitor.done();
		}
	}

	/**
	 * Without a model, every option step and the template are skipped and only the Eclipse project
	 * is found or created. The model is renamed to the descriptor's name first, so the template
	 * name built later from it uses the new name.
	 */
	protected void doUpdateFromExistingProject(IImportProjectDescriptor descr, final IProject project, IProgressMonitor monitor) throws CoreException {
		MProject mproject = descr.getProjectModel();
		if (mproject != null) {
			descr.getReport().setProject(mproject);
			mproject.setName(descr.getName());
			
			setupBuildConfigs(descr, mproject);

			// Import the options of every settings site with the registered option mapping engines
			importOptions(descr, mproject);

			// Report imported options to the user
			reportImportedOptions(descr, mproject);
			
			// Migrate options to current versions
			tryMigrateOptions(descr, mproject);

			// Convert generic options to specific options
			convertGenericOptions(descr, mproject);

			// Report setting conversions to the user
			reportSettingConversions(descr, mproject);

			// Cleanup the mess
			finalizeSettingConversions(descr, mproject);

			// Create the template that copies the original content into the project
			descr.setTemplate(createImportModelTemplate(mproject));
		}

		// Project creation takes 20 of the 40 units begun by setupImportDescriptor, and it runs
		// whether or not there is a model.
		findOrCreateProject(descr, project, new SubProgressMonitor(monitor, 20));
		monitor.done();
	}

	/**
	 * Rebuilds the descriptor's build configuration descriptors from the model's configurations.
	 * When recreation is requested or the model has none, it instead empties the model's list, so
	 * the later option passes find no configuration to visit. A configuration with a stock
	 * compatibility string becomes a descriptor made from the first compatible stock configuration
	 * that loads. If none matches or loads, it is dropped. Other configurations become plain
	 * descriptors.
	 */
	protected void setupBuildConfigs(IImportProjectDescriptor descr, MProject mproject) throws CoreException {
		// Take the configurations from the model unless they are to be recreated
		boolean hasConfigs = !mproject.getConfigurations().isEmpty();
		if (!descr.isRecreateConfigurations() && hasConfigs) {
			// Toolchain to fall back to when a configuration does not declare one
			String providedTemplateToolchainId = null;
			// The fallback toolchain is the descriptor's own id, or else the toolchain of its
			// first existing build configuration descriptor. It must be read before the list is
			// cleared below.
			providedTemplateToolchainId = descr.getToolchainId();
			if (TextUtils.isEmpty(providedTemplateToolchainId) && !descr.buildConfigurationDescriptors().isEmpty()) {
				providedTemplateToolchainId = descr.buildConfigurationDescriptors().iterator().next().getToolchainId();
			}
			descr.buildConfigurationDescriptors().clear();
			
			boolean warnedToolchainCompatibility = false;
			// Stock descriptors are listed once, for the fallback toolchain only, so every
			// configuration's compatibility string is tested against that toolchain's stock
			// configurations.
			IStockConfigurationDescriptor[] stockDescs = StockConfiguration.manager().getStockConfigurationDescriptors(providedTemplateToolchainId);
			for (MConfiguration config : mproject.getConfigurations()) {
				IBuildConfigurationDescriptor conf = null;
				// Use the stock configuration from the toolchain descriptions rather than the one in the model
				if (!TextUtils.isEmpty(config.getStockConfigCompatibility())) {
					// Configurations without a compatible stock configuration are skipped
					boolean foundMatch = false;
					for (IStockConfigurationDescriptor stockDesc : stockDescs) {
						String stockCompat = config.getStockConfigCompatibility();
						if (!TextUtils.isEmpty(stockCompat)) {
							// A stock configuration that matches but fails to load is logged and
							// the search goes on with the next candidate.
							boolean compat = Compatibility.fromGrammarString(StockConfiguration.manager(), stockCompat).isCompatibleWith(stockDesc);
							if (compat) {
								try {
									IStockConfiguration stock = StockConfiguration.manager().get(stockDesc);
									conf = descr.createBuildConfigurationDescriptor(stock);
									foundMatch = true;
									break;

								} catch (CoreException e) {
									Activator.reporter.logError("could not make stock config from " + config, e);
								}
							}
						}
					}
					// A configuration with no usable stock match is not added to the descriptor
					// list.
					if (!foundMatch) {
						continue;
					}
				}
				else {
					conf = descr.createBuildConfiguration();
				}
				conf.setName(config.getName());
				conf.setLabel(config.getLabel());
				
				// Duplicate the rest of the configuration
				conf.setDescription(config.getDescription());
				// Properties are copied from the model configuration's property map into the
				// descriptor's property access.
				conf.getPropertyAccess().copyFrom(config.getProperties().map());

				// Copy additional stock options of modified configurations
				for (MToolOption toolOpt : config.getToolOptions()) {
					// Each tool option of the model configuration is kept as an extra stock
					// option, with its string value unchanged.
					conf.getAdditionalStockOptions().add(new ToolOption(toolOpt.getToolId(), toolOpt.getOptionId(), toolOpt.getValue()));
				}
				
				// Fall back to the provided toolchain if the configuration has none
				if (TextUtils.isEmpty(conf.getToolchainId())) {
					// With no fallback toolchain the CoreException aborts the whole import, not
					// just this configuration.
					if (providedTemplateToolchainId == null) {
						throw Activator.reporter.newCoreException("importer did not assign a toolchain for " + conf.getLabel());
					}
					conf.setToolchainId(providedTemplateToolchainId);
				}

				// Warn the user once if the imported project uses a different toolchain from the target Studio toolchain.
				String impToolchainId = config.getToolchainCompatibility();
				if (TextUtils.isEmpty(impToolchainId)) {
					impToolchainId = mproject.getToolchainCompatibility();
				}
				if (!warnedToolchainCompatibility && !TextUtils.isEmpty(impToolchainId)) {
					if (!Compatibility.fromGrammarString(Toolchain.manager(), impToolchainId).isCompatibleWith(conf.getToolchainId())) {
						descr.getReport().addMessage(IStatus.WARNING, "The imported project uses a different toolchain from the target Studio toolchain."
								+ " Validate that the runtime entry points (if needed) are adapted properly,"
								+ " that linker scripts have been migrated, etc. before linking.");
						// The flag is set only once a warning has been added, so an import reports
						// this warning at most once, however many configurations differ.
						warnedToolchainCompatibility = true;
					}
				}
				descr.buildConfigurationDescriptors().add(conf);
			}
			// If nothing is current yet, the first rebuilt descriptor becomes the current
			// configuration.
			if ((descr.getCurrentConfigurationDescriptor() == null) && !descr.buildConfigurationDescriptors().isEmpty()) {
				descr.setCurrentConfigurationDescriptor(descr.buildConfigurationDescriptors().iterator().next());
			}

		} else {
			mproject.getConfigurations().clear();
		}
	}

	/**
	 * Walks the model with EMF switch dispatch. Objects without a specific case visit their
	 * children, and each configuration sets the shared fields config, toolchain and
	 * toolchainOptionMapper before its own site and its entry sites are handled. A configuration
	 * with no matching build configuration, no toolchain or no option adapter returns early, so
	 * none of its sites reach doHandleSettingsSite. The fields hold the values of the
	 * configuration being visited, so a handler reads them only while it handles that
	 * configuration's sites.
	 */
	abstract class BaseSettingsSiteSwitch extends ProjectModelSwitch<Object> {
		protected IImportProjectDescriptor descr;
		protected IBuildConfigurationDescriptor config;
		protected IToolchain toolchain;
		protected IOptionMappingEngine toolchainOptionMapper;
		
		public BaseSettingsSiteSwitch(IImportProjectDescriptor descr) {
			this.descr = descr;
		}
	
		@Override
		public Object defaultCase(EObject object) {
			for (EObject obj : object.eContents()) {
				doSwitch(obj);
			}
			// Returning a non-null value ends dispatch for this object once its children are done.
			return this;
		}
	
		@Override
		public Object caseMConfiguration(MConfiguration mconf) {
			config = descr.findBuildConfiguration(mconf.getName());
			if (config == null) {
				return this; // No matching build configuration
			}
			// The toolchain is found through the project manager's toolchain manager, by the id
			// the build configuration descriptor holds.
			toolchain = descr.getProjectManager().getTypedAdapter(IToolchainManager.class).find(config.getToolchainId());
			if (toolchain == null) {
				return this; // Toolchain missing
			}
			IToolchainOptionAdapter adapter = toolchain.getTypedAdapter(IToolchainOptionAdapter.class);
			if (adapter == null) {
				return this; // No support for options
			}
			// A new generic option mapping engine is made for each configuration from its
			// toolchain's registry. The convert step uses it.
			toolchainOptionMapper = adapter.getGenericOptionMappingRegistry().createOptionMappingEngine();
			// Called directly, because doSwitch on the configuration would dispatch back into
			// caseMConfiguration. The configuration's own settings come before its entry sites.
			caseMSettingsSite(mconf);
			for (Map.Entry<MEntry, MSettingsSite> entry : mconf.getEntrySettings()) {
				doSwitch(entry.getValue());
			}
			return this;
		}
	
		@Override
		public Object caseMSettingsSite(MSettingsSite site) {
			// Returning null lets the generated switch go on to its later cases and defaultCase,
			// so the site's contained objects are visited as well.
			doHandleSettingsSite(site);
			return null;
		}
	
		protected abstract void doHandleSettingsSite(MSettingsSite site);
	}

	/**
	 * Import the options of every settings site with each registered option mapping engine.
	 */
	protected void importOptions(IImportProjectDescriptor descr, MProject mproject) {
		// One engine is made per registry in the descriptor, and the same engines serve every site
		// of every configuration.
		final Collection<IOptionMappingEngine> engines = new ArrayList<IOptionMappingEngine>(1);
		for (IOptionMappingRegistry<?, ?, ?> registry : descr.getOptionMappingRegistries()) {
			IOptionMappingEngine engine = registry.createOptionMappingEngine();
			engines.add(engine);
		}
		
		new BaseSettingsSiteSwitch(descr) {
			@Override
			protected void doHandleSettingsSite(MSettingsSite site) {
				for (IOptionMappingEngine engine : engines) {
					engine.importOptions(site);
				}
			}
		}.doSwitch(mproject);
	}

	/**
	 * Report imported specific options to the user
	 */
	protected void reportImportedOptions(IImportProjectDescriptor descr, MProject mproject) {
		new BaseSettingsSiteSwitch(descr) {
			@Override
			protected void doHandleSettingsSite(MSettingsSite site) {
				// Only specific options are reported here; generic converted options are left for
				// the conversion report.
				for (MConvertedOption option : site.getConvertedOptions()) {
					if (option instanceof MSpecificOption) {
						MSpecificOption spec = (MSpecificOption) option;
						descr.getReport().reportImportedOption(site, spec);
					}
				}
			}
		}.doSwitch(mproject);
	}

	/**
	 * Try to migrate settings into current versions and report results to user.
	 */
	protected void tryMigrateOptions(IImportProjectDescriptor descr, MProject mproject) {
		new BaseSettingsSiteSwitch(descr) {
			@Override
			protected void doHandleSettingsSite(MSettingsSite site) {
				// The adapter is fetched again from the current configuration's toolchain, so
				// migration follows the toolchain of the site's configuration.
				if (toolchain == null) {
					return;
				}
				IToolchainOptionAdapter adapter = toolchain.getTypedAdapter(IToolchainOptionAdapter.class);
				if (adapter == null) {
					return;
				}
				
				// An explicit iterator is used so migrated options can be removed from the
				// converted list while it is walked.
				Iterator<MConvertedOption> iter = site.getConvertedOptions().iterator();
				while (iter.hasNext()) {
					MConvertedOption option = iter.next();
					if (option instanceof MSpecificOption) {
						MSpecificOption spec = (MSpecificOption) option;
						MSpecificOption toolSpec = adapter.tryMigrateOption(spec);
						if (toolSpec != null) {
							MToolOption opt = convertToToolOption(toolSpec);
							adapter.expandToolOption(opt);
							site.getToolOptions().add(opt);
							// The report credits the option the specific was imported from, or the
							// specific itself when it records no origin.
							MSpecificOption importedFrom = (spec.getImportedOption() != null)?spec.getImportedOption():spec;
							descr.getReport().reportMigratedOption(site, importedFrom, opt);
							// A migrated option now lives only as a tool option, so the convert
							// and finalize steps no longer see it.
							iter.remove();
						}
					}
				}

				// Expand all tool options.
				for (MToolOption option : site.getToolOptions()) {
					adapter.expandToolOption(option);
				}
			}
		}.doSwitch(mproject);
	}

	/**
	 * Builds a tool option with the same tool id and option id. When the option id has a
	 * registered property descriptor, the value is written in that property's string form;
	 * otherwise String.valueOf is used.
	 */
	protected MToolOption convertToToolOption(MSpecificOption spec) {
		IProperty specOpt = PropertyRegistry.INSTANCE.findDescriptor(spec.getOptionId());
		MToolOption opt = ProjectModelFactory.eINSTANCE.createMToolOption();
		opt.setToolId(spec.getToolId());
		opt.setOptionId(spec.getOptionId());
		if (specOpt != null) {
			opt.setValue(PropertyConversionUtils.stringizeValue(specOpt, spec.getValue()));
		}
		else {
			opt.setValue(String.valueOf(spec.getValue()));
		}
		return opt;
	}

	/**
	 * Convert generic options into specific options.
	 */
	protected void convertGenericOptions(IImportProjectDescriptor descr, MProject mproject) {
		// Copy generics into project (needed to be consumed by individual configurations)
		for (MConvertedOption option : mproject.getConvertedOptions()) {
			// Each project-level converted option is copied into every configuration that has no
			// option with the same tool id and option id. For example, if config A already has
			// compiler option X and config B does not, A keeps its own X and B gets a copy of the
			// project's X.
			configLoop: for (MConfiguration config : mproject.getConfigurations()) {
				for (MConvertedOption coption : config.getConvertedOptions()) {
					if (coption.getToolId().equals(option.getToolId())
							&& coption.getOptionId().equals(option.getOptionId())) {
						// The labeled continue moves to the next configuration once a matching
						// option is found.
						continue configLoop;
					}
				}
				config.getConvertedOptions().add(EcoreTypeUtils.copy(option));
			}
		}
		// Cleared so project-level options reach sites only through the configurations that
		// received copies.
		mproject.getConvertedOptions().clear();

		new BaseSettingsSiteSwitch(descr) {
			@Override
			protected void doHandleSettingsSite(MSettingsSite site) {
				if (toolchainOptionMapper != null) {
					// Each specific the toolchain mapper exports replaces the generics it maps
					// from, and any specifics those generics map to, in the site's converted list.
					// It is then added itself.
					MSpecificOption[] specifics = toolchainOptionMapper.exportOptions(site);
					for (MSpecificOption specific : specifics) {
						for (MGenericOption generic : specific.getGenericMappings()) {
							site.getConvertedOptions().remove(generic);
							site.getConvertedOptions().removeAll(generic.getSpecificMappings());
						}
						site.getConvertedOptions().add(specific);
					}
				}
			}
		}.doSwitch(mproject);
	}

	/**
	 * Report setting conversions to the user
	 */
	protected void reportSettingConversions(IImportProjectDescriptor descr, MProject mproject) {
		new BaseSettingsSiteSwitch(descr) {
			@Override
			protected void doHandleSettingsSite(MSettingsSite site) {
				// Runs after conversion and before finalize clears the converted options, so the
				// report sees the converted state.
				descr.getReport().reportSettingConversions(site);
			}
		}.doSwitch(mproject);
	}

	/**
	 * Move specific settings into configuration tool settings
	 */
	protected void finalizeSettingConversions(IImportProjectDescriptor descr, MProject mproject) {
		new BaseSettingsSiteSwitch(descr) {
			@Override
			protected void doHandleSettingsSite(MSettingsSite site) {
				// Only specifics that record an imported option become tool options. Generics and
				// specifics without an origin are dropped when the list is cleared below.
				for (MConvertedOption cnv : site.getConvertedOptions()) {
					if (cnv instanceof MSpecificOption && ((MSpecificOption) cnv).getImportedOption() != null) {
						MToolOption opt = convertToToolOption((MSpecificOption) cnv);
						site.getToolOptions().add(opt);
					}
				}
				site.getConvertedOptions().clear();
			}
		}.doSwitch(mproject);
	}

	/**
	 * Create a hidden template from the imported model that copies the original content.
	 */
	protected ITemplate createImportModelTemplate(MProject project) throws CoreException {
		// The template name is "imported." plus the model's name; a project named motor gives
		// "imported.motor". The template is hidden, fits every part, copies the original content
		// and carries the imported model.
		IProjectModelTemplateDescriptor importedTemplateDesc = ProjectModelTemplateFactory.INSTANCE.createProjectModelTemplateDescriptor();
		importedTemplateDesc.setName("imported." + project.getName());
		importedTemplateDesc.setProperty("partCompatibility", "ALL");
		importedTemplateDesc.setProperty("hidden", true);
		importedTemplateDesc.setProperty("copyOriginalContent", true);
		IProjectModelTemplate importedTemplate = ProjectModelTemplateFactory.INSTANCE.createProjectModelTemplate(importedTemplateDesc);
		importedTemplate.setMProject(project);
		return importedTemplate;
	}	

	/**
	 * Builds a project description for the import mode. It then creates the project, or moves it
	 * for an in-place import from a .project file, and opens it. Of the 20 units, 10 go to create
	 * or move and 10 to open.
	 */
	protected void findOrCreateProject(IImportProjectDescriptor descr, IProject project, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("", 20); //$NON-NLS-1$
		final IProjectDescription description;

		boolean eclipseProjectExisted = false;
		if (descr.getImportMode() != ImportMode.IN_PLACE) {
			description = ResourcesPlugin.getWorkspace().newProjectDescription(descr.getName());
			// Copy imports get a fresh description whose location is set by ProjectCreationUtils.
			ProjectCreationUtils.formatProjectDescriptionLocation(description, descr, project);
			if (project.exists()) {
				// An existing workspace project of that name is removed without deleting its
				// content on disk.
				project.delete(false, false, new SubProgressMonitor(monitor, 0));
			}
			else {
				// The "project" was not in Eclipse, but there could be existing folders when we are doing a copy
				File newLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(project.getName()).toFile();
				if (newLoc.isDirectory()) {
					FileUtils.delTree(newLoc);
				}
			}
		}
		else {
			// This project still remembers info from Eclipse about its build configurations and natures.  Use that info.
			if (descr.getInputLocation().getName().equals(".project")) {
				description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(descr.getInputLocation().getAbsolutePath()));
				description.setName(descr.getName());
				eclipseProjectExisted = true;
				
			} else {
				if (project.exists()) {
					// Other in-place imports drop any same-named workspace project (its content
					// stays on disk) and place the project at the input directory, or at the
					// parent directory when the input is a file.
					project.delete(false, false, new SubProgressMonitor(monitor, 0));
				}
				description = ResourcesPlugin.getWorkspace().newProjectDescription(descr.getName());
				File dir = descr.getInputLocation();
				if (dir.isFile()) {
					dir = dir.getParentFile();
				}
				description.setLocationURI(dir.toURI());
			}
		}
		
		if (descr.getImportMode() == ImportMode.IN_PLACE && eclipseProjectExisted) {
			// SHALLOW moves only the project's description, not content at a non-default location.
			// FORCE and KEEP_HISTORY are passed along to the move.
			project.move(description, IResource.FORCE|IResource.KEEP_HISTORY|IResource.SHALLOW, new SubProgressMonitor(monitor, 10));

		} else {
			project.create(description, new SubProgressMonitor(monitor, 10));
		}
		
		// BACKGROUND_REFRESH opens the project without waiting for a full refresh of its contents.
		project.open(IResource.BACKGROUND_REFRESH, new SubProgressMonitor(monitor, 10));
		monitor.done();
	}

	@Override
	public void writeImportReport(IImportProjectDescriptor descr) throws CoreException {
		String report = descr.getReport().createReport();
		IFile file = descr.getProject().getFile(IMPORTED_PROJECT_REPORT_HTML);
		try {
			// Refreshing first brings the resource tree in line with the disk, so the delete and
			// create below act on the file's real state. Failures of this first refresh are
			// ignored.
			file.refreshLocal(IResource.DEPTH_ZERO, null); // Shouldn't be necessary but just in case
		} catch (CoreException e) {}
		file.refreshLocal(IResource.DEPTH_ZERO, null); // Shouldn't be necessary but just in case
		// Passing force as true lets the delete go ahead even when the file is out of sync with
		// the file system.
		file.delete(true, new NullProgressMonitor());
		ByteArrayInputStream bis = new ByteArrayInputStream(report.getBytes(Charset.forName("UTF-8")));
		file.create(bis, false, new NullProgressMonitor());
		file.setDerived(true, new NullProgressMonitor());
	}
}
