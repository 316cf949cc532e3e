/*
 * Exposes workspace project operations to scripts under the module name "project", covering
 * several tasks: creating projects from templates, importing a plain Eclipse project or an
 * external project file, exporting a project model to a project file, building and cleaning,
 * reading and writing project files, and reading or changing build configurations. Most methods
 * take loosely typed arguments such as names, IDs, descriptors, handles or projects, and first
 * turn them into an IProject or an IProjectHandle. Creation and import collect option values into
 * a project descriptor, run a setup step and then hand the descriptor to the project type's
 * handler. Importing, configuration updates and deletion run inside a WorkspaceJob that the caller
 * joins; a CoreException caught in the job is kept in a one-element array and rethrown on the
 * calling thread. The class keeps no fields, so no call depends on an earlier one.
 */
package com.pelnelio.ide.internal.project.core.scripting;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.BuildResults;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectEngine;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportProjectHandler;
import com.pelnelio.ide.internal.api.project.core.MarkerUtils;
import com.pelnelio.ide.internal.api.project.core.NewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.ProjectFixture;
import com.pelnelio.ide.internal.api.project.core.StockTemplateVariableProvider;
import com.pelnelio.ide.internal.api.project.core.WorkspaceUtils;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.engine.ExportSLSProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngineFactory;
import com.pelnelio.ide.internal.api.project.core.engine.ImportProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectInfo;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectScanningEngine;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.scripting.ProjectScriptingUtils;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.utils.ProjectUtils;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.scripting.core.ScriptModuleUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.ide.project.core.scripting.ISLSProjectModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * SLSProjectModule contains the implementation of the API described in the
 * ISLSProjectModule interface. It deals with IProjectHandle and descriptor
 * manager objects and accepts Strings that represent IDs.
 *
 * This class attempts to throw only exceptions that make sense to the client and
 * aims to provide value checking for the API.
 *
 */
public class SLSProjectModule implements ISLSProjectModule {

	/**
	 * The scripting context is accepted but not stored, since the module keeps no state.
	 */
	public SLSProjectModule(ScriptEngineContext ctx) {

	}

	/**
	 * Fixed module name; together with getVersion it identifies this module to the scripting
	 * layer.
	 */
	public String getName() {
		return "project";
	}

	public int getVersion() {
		return 0;
	}


	@Override
	public IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	@Override
	public String getWorkspaceLocation() {
		// The root location is returned in native OS form, so separators follow the host platform.
		return getWorkspace().getRoot().getLocation().toOSString();
	}

	@Override
	public IProject createTemplateProject(Object templateIdObj, Map<String, Object> options, IProgressMonitor monitor) throws CoreException {

		// A null monitor is replaced so that the later SubProgressMonitor wrapping always has a
		// parent.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// A copy keeps the caller's map untouched while getImportValues adds keys to it; a null
		// map starts out empty.
		if (options==null) {
			options = new HashMap<>();
		} else {
			//copy the map and work with it unless we run into issues
			options = new HashMap<>(options);
		}

		// Accepts a String id, an IDescriptorEntity or an IDescriptor; any other type, including
		// null, yields a null id.
		String templateId = formatDescriptorToString(templateIdObj);

		// The descriptor is enabled before the template is fetched by the same id from the same
		// manager.
		Template.manager().enable(new ITemplateDescriptor[]{Template.manager().findDescriptor(templateId)});
		ITemplate buildTemplate = Template.manager().get(templateId);

		MProject proj = null;
		// Only project model templates carry an MProject; for any other template proj stays null,
		// and getImportValues and the content root step below see null.
		if (buildTemplate instanceof IProjectModelTemplate) {
			proj = ((IProjectModelTemplate)buildTemplate).getMProject();
		}

		// Fills the options read below. The two Boolean flags are unboxed by the negation, so
		// after this call noAutoUniquifyProjectName and noAutoEnable must hold non-null Booleans.
		ProjectScriptingUtils.getImportValues(options,buildTemplate,proj);
		String projectName = (String) options.get("projectName");
		String contentRoot = (String) options.get("contentRoot");
		String kitId = (String) options.get("kitID");
		String partId = (String) options.get("partID");
		String sdkId = (String) options.get("sdkID");
		String toolchainId = (String) options.get("toolchainID");
		@SuppressWarnings("unchecked")
		List<IStockConfigurationDescriptor> stockConfigs = (List<IStockConfigurationDescriptor>) options.get("stockConfigurations");
		IStockConfigurationDescriptor currentConfig = (IStockConfigurationDescriptor) options.get("currentConfigurations");
		boolean autoUniquifyProjectName = !((Boolean) options.get("noAutoUniquifyProjectName"));
		boolean autoEnable = !((Boolean) options.get("noAutoEnable"));

		String initLoc = (String) options.get("projectLocation");
		ImportMode importMode =  (ImportMode) options.get("importMode");
		IProjectDescriptor.BuildArtifactType artifactType = (IProjectDescriptor.BuildArtifactType) options.get("buildArtifactType");
		// A relative projectLocation becomes an absolute URI; with no location, projLoc stays null
		// and the descriptor gets a null location URI.
		URI projLoc = initLoc == null ? null : URIUtils.createAbsoluteURI(initLoc);

		//prepare destination info...
		IPath destinationPath = null;
		// Going through a file path normalizes the URI. If resolution throws, destinationPath
		// stays null and projLoc keeps the absolute URI built above.
		if (projLoc != null) {
			try {
				destinationPath = URIUtils.resolveURIToPath(projLoc);
				projLoc = destinationPath.toFile().toURI();
			} catch (IOException ignore) {
				//will be reported when we try to create the project perhaps...
			}
		}

		//check to see projectName...
		if (autoUniquifyProjectName) {
			// The uniqueness check also takes the destination path into account, so the name the
			// project ends up with can differ from the one requested.
			projectName = WorkspaceUtils.getUniqueProjectName(projectName,destinationPath);
		}

		//TODO checks for part, kit, toolchain, sdk validity...

		INewProjectDescriptor projectDesc = new NewProjectDescriptor(projectName);
		// Template projects always get the CDT managed-build project type, whatever the template
		// is.
		projectDesc.setProjectType(Project.manager().getProjectTypeRegistry().getCDTMbsProjectType());
		projectDesc.setPartId(partId);
		projectDesc.setKitId(kitId);
		projectDesc.setSdkId(sdkId);
		projectDesc.setToolchainId(toolchainId);
		projectDesc.setTemplate(buildTemplate);
		projectDesc.setProjectDescriptionLocationURI(projLoc);
		projectDesc.setImportMode(importMode);
		projectDesc.setBuildArtifactType(artifactType);

		// only project model templates carry an MProject
		if (proj != null) {
			proj.setContentRoot(contentRoot);
		}

		// Adds one build configuration descriptor per stock configuration, in list order. The one
		// whose id equals currentConfig's id becomes current; if several match, the last one wins.
		// Both stockConfigs and currentConfig must be non-null here.
		for (IStockConfigurationDescriptor stock : stockConfigs) {
			IBuildConfigurationDescriptor desc = projectDesc.createBuildConfigurationDescriptor(stock);
			projectDesc.buildConfigurationDescriptors().add(desc);
			if (stock.getId().equals(currentConfig.getId())) {
				projectDesc.setCurrentConfigurationDescriptor(desc);
			}
		}


		// Setup runs on the fully filled descriptor before creation, so it sees the part, kit,
		// SDK, toolchain and configurations set above.
		ProjectScriptingUtils.doProjectSetup(projectDesc, autoEnable);

		//delegate the work for project creation
		IProjectHandler creator = projectDesc.getProjectType().createProjectHandler(projectDesc);
		// The project type decides how the project is built from the descriptor; the handler gets
		// 40 ticks of the caller's monitor.
		creator.createOrConvertProject(new SubProgressMonitor(monitor,40));

		// The descriptor holds the created project after the handler has run.
		return projectDesc.getProject();
	}

	/*
	 * This should be a last resort and be used when other methods to create a project from
	 * scratch do not work.
	 * This version of project creation will not try to convert this into an SLS project.
	 */
	@Override
	public IProject importExistingProject(String projURIStr, Map<String, Object> options, IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced so the open and create calls below always get a monitor.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// An immutable empty map is enough here because this method only reads options.
		if (options == null) {
			options = Collections.emptyMap();
		}
		String projectName = (String) options.get("projectName");
		boolean autoEnable = !ScriptModuleUtils.getBoolean(options,"noAutoEnable");

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		InputStream in = null;
		URI project_uri = null;
		try {
			// Any failure to build an absolute URI is reported as a CoreException that names the
			// input string.
			project_uri = URIUtils.createAbsoluteURI(projURIStr);
		} catch (Exception e) {
			throw Activator.reporter.newCoreException("invalid path or URI for new project: " + projURIStr);
		}

		// The directory must contain a .project file directly; if it is absent, the method fails
		// before the workspace is changed at all.
		IFileStore fstore = EFS.getStore(project_uri).getChild(".project");
		if (!fstore.fetchInfo().exists()) {
			throw Activator.reporter.newCoreException("no .project file found in " + project_uri);
		}

		IProjectDescription desc;
		// loadProjectDescription throws on unreadable content; the finally block closes the stream
		// either way and ignores errors on close.
		try {
			in = fstore.openInputStream(EFS.NONE, monitor);
			//this method will throw exceptions if it fails
			desc = root.getWorkspace().loadProjectDescription(in);
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				//ignore problems closing this
			}
		}

		// A projectName option overrides the name stored in the .project file.
		if (projectName == null) {
			projectName = desc.getName();
		}

		/*
		 * check if a project with this name already exists in workspace, if so
		 * then respond with that
		 */

		IProject project = root.getProject(projectName);

		// Re-importing the same location returns the existing project after opening it. A
		// same-named project at a different location is an error rather than being renamed.
		if (project.exists()) {
			//check if this is the same project we're looking for...
			if (URIUtil.equals(project.getLocationURI(), project_uri)) {
				project.open(monitor);
				return project;
			} else {
				//this project already exists but doesn't match...
				//we'll assume that's bad
				throw Activator.reporter.newCoreException("project already exists in workspace with same name: "
							+ projectName);
			}
		}

		// When the directory sits directly under the workspace root and is named after its last
		// segment (for example root /ws and project /ws/foo), the location is cleared so the
		// project uses the default location. Otherwise the description gets the explicit external
		// URI.
		if (URIUtil.equals(org.eclipse.core.runtime.URIUtil.append(ResourcesPlugin.getWorkspace().getRoot().getLocationURI(),
												org.eclipse.core.runtime.URIUtil.lastSegment(project_uri)),
						project_uri)) {
			// inside workspace
			project_uri = null;
		} else {
			// outside workspace
			desc.setLocationURI(project_uri);
		}

		//is a valid location?
		if (! root.getWorkspace().validateProjectLocationURI(project,project_uri).equals(Status.OK_STATUS)) {
			// For the in-workspace case project_uri is null at this point, which asks for the
			// default location to be validated; any status other than OK_STATUS stops the import.
			throw Activator.reporter.newCoreException("project location is not valid: " + project_uri);
		}

		// The project is created and then opened, so build setup below works on an open project.
		project.create(desc,monitor);

		//at this point we've got a valid project, so open it...
		project.open(monitor);

		// Build setup runs last, on the created and opened project.
		ProjectScriptingUtils.doBuildSetup(project, autoEnable);

		return project;
	}

	/**
	 * Given an existing external project file,
	 * create a project under the workspace representing this.
	 * @param pathToProjectFile path of the external project file
	 * @return the imported project
	 * @throws CoreException
	 */
	@Override
	public IProject importSlsProject(String pathToProjectFile, Map<String,Object> options, IProgressMonitor monitor) throws CoreException {

		// A null monitor is replaced because beginTask and the SubProgressMonitor stages below
		// need one.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (options == null) {
			// Either branch yields a mutable map, so getImportValues in importProjectModel can add
			// keys without touching the caller's map.
			options = new LinkedHashMap<>();
		} else {
			// work on a modifiable copy
			options = new HashMap<>(options);
		}

		//we'll assume a staged approach.... 40+20+40 = 100
		monitor.beginTask("",100);

		//ensure that the file exists (resolving any symlinks)
		File projFile;
		try {
			// The canonical form resolves symlinks and relative segments. This matters because
			// findProjectInfo matches this File by equals against the scanned project files.
			projFile = new File(pathToProjectFile).getCanonicalFile();
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("failed to load or read " + pathToProjectFile,e);
		}

		// A path that resolves but cannot be read is rejected with the same message as a
		// resolution failure.
		if (!projFile.canRead()) {
			throw Activator.reporter.newCoreException("failed to load or read " + pathToProjectFile);
		}

		// The import mode is read before scanning because the scan itself takes it.
		final ImportMode importMode = ProjectScriptingUtils.getImportMode(options);

		//file is readable...
		ImportProjectInfo projInfo = findProjectInfo(new SubProgressMonitor(monitor,40), importMode, projFile);
		// Null means the scan of the parent directory found no project whose file equals projFile.
		if (projInfo == null) {
			throw Activator.reporter.newCoreException("failed to find " + pathToProjectFile);
		}

		// Cancellation is checked after each stage and leaves the method as an unchecked
		// OperationCanceledException.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		final IExternalProjectType slsImporter = projInfo.getExtProjectType();

		// The descriptor starts with the name the scan detected; importProjectModel may replace it
		// with an option value or a uniquified name.
		final IImportProjectDescriptor importDescr = new ImportProjectDescriptor(projInfo.getProjectName());
		importDescr.setImportMode(importMode);
		importDescr.setImportProjectRecord(projInfo.getImportProjectRecord());
		importDescr.setInputLocation(projFile);
		importDescr.setExternalProjectType(slsImporter);
		importDescr.setProjectType(Project.manager().getProjectTypeRegistry().getCDTMbsProjectType());
		// indexerId is copied as is, including null when the option is absent.
		importDescr.setProperty("indexerId", options.get("indexerId"));

		// Well formed model objects:
		final MProject project=slsImporter.getImportProjectType().createImportModel(importDescr, new SubProgressMonitor(monitor,20));
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		// Import options are applied and the project is built in a workspace job, using the
		// remaining 40 ticks.
		importProjectModel(project,importDescr,options,new SubProgressMonitor(monitor,40));

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		//done
		monitor.done();

		// The project is read back from the descriptor that the import job populated.
		return importDescr.getProject();
	}

	/**
	 * Applies the options to the model and the descriptor, then creates the project in a
	 * WorkspaceJob scheduled with the workspace root rule. It blocks until the job ends and
	 * rethrows any CoreException the job caught.
	 */
	private void importProjectModel(MProject project,final IImportProjectDescriptor importDescr, Map<String, Object> options,IProgressMonitor monitor) throws CoreException {


		// This overload takes the imported MProject instead of a template; the keys read below
		// must then be present, and the two flags must be non-null Booleans.
		ProjectScriptingUtils.getImportValues(options,project);

		String projName = (String) options.get("projectName");
		String contentRoot = (String) options.get("contentRoot");
		String kit = (String) options.get("kitID");
		String part = (String) options.get("partID");
		String sdk = (String) options.get("sdkID");
		String toolchain = (String) options.get("toolchainID");

		@SuppressWarnings("unchecked")
		List<IStockConfigurationDescriptor> stockConfigs = (List<IStockConfigurationDescriptor>) options.get("stockConfigurations");
		IStockConfigurationDescriptor currentConfig = (IStockConfigurationDescriptor) options.get("currentConfigurations");

		// Controls whether ImportProjectHandler produces an import report.
		Boolean createReport = ScriptModuleUtils.getBoolean(options, "createImportReport");

		boolean autoUniquifyProjectName = !((Boolean) options.get("noAutoUniquifyProjectName"));
		boolean autoEnable = !((Boolean) options.get("noAutoEnable"));

		String initLoc = (String) options.get("projectLocation");
		URI projLoc = initLoc == null ? null : URIUtils.createAbsoluteURI(initLoc);
		IProjectDescriptor.BuildArtifactType artifactType = (IProjectDescriptor.BuildArtifactType) options.get("buildArtifactType");

		//prepare destination info...
		IPath destinationPath = null;
		// Same normalization as in createTemplateProject: on an IOException, destinationPath stays
		// null and projLoc stays unresolved.
		if (projLoc != null) {
			try {
				destinationPath = URIUtils.resolveURIToPath(projLoc);
				projLoc = destinationPath.toFile().toURI();
			} catch (IOException ignore) {
				//will be reported when we try to create the project perhaps...
			}
		}

		//check to see projectName...
		if (autoUniquifyProjectName) {
			projName = WorkspaceUtils.getUniqueProjectName(projName,destinationPath);
		}

		// Stock configurations are used only when the imported model has none. A model that brings
		// its own configurations keeps them, and stockConfigs and currentConfig are not read.
		if (project.getConfigurations().isEmpty()) {
			// create build configurations
			for (IStockConfigurationDescriptor stock : stockConfigs) {
				IBuildConfigurationDescriptor desc = importDescr.createBuildConfigurationDescriptor(stock);
				importDescr.buildConfigurationDescriptors().add(desc);
				if (stock.getId().equals(currentConfig.getId())) {
					importDescr.setCurrentConfigurationDescriptor(desc);
				}
			}
		}

		// The content root goes on the model, while the IDs go on the descriptor; the model is
		// then attached so the import engine builds from it.
		project.setContentRoot(contentRoot);
		importDescr.setSdkId(sdk);
		importDescr.setToolchainId(toolchain);
		importDescr.setKitId(kit);
		importDescr.setPartId(part);
		importDescr.setProjectModel(project);
		// The possibly uniquified name replaces the name detected by the scan.
		importDescr.setName(projName);

		importDescr.setProjectDescriptionLocationURI(projLoc);
		importDescr.setBuildArtifactType(artifactType);

		// Setup must run before the job, which reads the descriptor's project to build it.
		ProjectScriptingUtils.doProjectSetup(importDescr, autoEnable);

		// A one-element array lets the anonymous job hand a checked exception back to this thread,
		// since captured locals must be effectively final.
		final CoreException[] err = new CoreException[1];

		// Do import in a WorkspaceJob to construct projects from model:
		WorkspaceJob job = new WorkspaceJob("Importing " + projName) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) {
				System.out.println("*** building slsproj from " + importDescr.getInputLocation() + " to " + importDescr.getProject().getLocation()
						+ " as " + importDescr.getProject().getName());
				IImportProjectEngine engine = new ImportProjectModelEngine();

				IProjectHandler baseCreator = importDescr.getProjectType().createProjectHandler(importDescr);
				// The base handler from the project type is wrapped with the model import engine,
				// so the project is built from the MProject held by the descriptor.
				ImportProjectHandler creator = new ImportProjectHandler(importDescr,baseCreator,engine);
				creator.setCreateReport(createReport);
				try {
					creator.createOrConvertProject(new SubProgressMonitor(monitor,40));
				} catch (OperationCanceledException e) {
					// Cancellation is rethrown and not stored, so it never reaches err.
					throw e;
				} catch (CoreException e) {
					err[0] = e;
				}
				// OK is returned even after a CoreException; the failure reaches the caller only
				// through err[0].
				return Status.OK_STATUS;
			}
		};
		// The workspace root rule keeps the import from running at the same time as other jobs
		// that modify workspace resources.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();

		try {
			// join blocks until the job finishes. On interrupt, the interrupt flag is restored and
			// the failure is reported as a CoreException.
			job.join();
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
			throw Activator.reporter.newCoreException("failed to import " + importDescr.getInputLocation());
		}

		// Propagate any exceptions to the caller:
		if (err[0] != null) {
			// A job failure is rethrown on the calling thread, with the exception the handler
			// produced.
			throw err[0];
		}
	}

	/**
	 * A narrow use algorithm to find the project info of a particular sls project file
	 * @param monitor
	 * @param importMode
	 * @param projFile
	 * @return the matching ImportProjectInfo, or null if none is found
	 */
	private ImportProjectInfo findProjectInfo(IProgressMonitor monitor, ImportMode importMode, File projFile) {

		//we do this the hard way...
		ImportProjectScanningEngine scanEngine = new ImportProjectScanningEngine();
		//setting the extProjTypes is important
		IExternalProjectType[] allExternalProjectTypes = Project.manager().getProjectTypeRegistry().getAllExternalProjectTypes();
		// Every registered external project type is offered to the scanner, so any of them may
		// recognize the file.
		scanEngine.setExtProjectTypes(Arrays.asList(allExternalProjectTypes));
		// Only the file's parent directory is scanned: no recursion, single-project mode, no time
		// limit, and directory projects ignored.
		scanEngine.setLocations(Collections.singletonList(projFile.getParentFile()));
		scanEngine.setTimeLimit(null);
		scanEngine.setSingleProjectMode(true);
		scanEngine.setRecurse(false);
		scanEngine.setIgnoreDirectoryProjects(true);
		Collection<ImportProjectInfo> prjs = scanEngine.scanProjects(importMode, monitor);

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		ImportProjectInfo projInfo = null;
		// Picks the first scanned project whose file equals projFile. Both sides must be in the
		// same canonical form for File.equals to match.
		for (ImportProjectInfo info : prjs) {
			if (projFile.equals(info.getProjectFile())) {
				projInfo = info;
				break;
			}
		}
		return projInfo;
	}

	@Override
	public void exportSlsProjFile(Object project, Map<String,Object> options, String pathToProjectFile) throws IOException, CoreException {
		// Null options become an empty map, so every override below is skipped and templating is
		// off.
		if (options == null) {
			options = Collections.emptyMap();
		}
		String sdkCompat  =(String) options.get("sdkCompatibility");
		String toolchainCompat =(String) options.get("toolchainCompatibility");
		String partCompat =(String) options.get("partCompatibility");
		String kitCompat =(String) options.get("kitCompatibility");
		String contentRoot =(String) options.get("contentRoot");
		String projName =(String) options.get("projectName");
		String projLabel =(String) options.get("label");
		String projDesc =(String) options.get("description");
		boolean isTemplate = ScriptModuleUtils.getBoolean(options,"isTemplate");
		String refConf = (String) options.get("referenceConfiguration");
		IProjectHandle handle = ProjectScriptingUtils.formatToProjectHandle(project);

		MapVariableLookup lookup = new MapVariableLookup();
		// The lookup is filled with the project's variables before the model is built from the
		// existing project.
		StockTemplateVariableProvider.INSTANCE.setProjectVariables(handle.getDescriptor(), lookup.getNamesToValues());
		IProjectModel model = ProjectModelUtils.createExistingUserProjectModel(handle, lookup);
		// Each option overrides a model field only when present; absent keys keep the values taken
		// from the project.
		if (projName != null) {
			model.getModel().setName(projName);
		}
		if (projLabel != null) {
			model.getModel().setLabel(projLabel);
		}
		if (projDesc != null) {
			model.getModel().setDescription(projDesc);
		}
		if (contentRoot != null) {
			model.getModel().setContentRoot(contentRoot);
		}
		if (kitCompat != null) {
			model.getModel().setKitCompatibility(kitCompat);
		}
		if (partCompat != null) {
			model.getModel().setPartCompatibility(partCompat);
		}
		if (sdkCompat != null) {
			model.getModel().setSdkCompatibility(sdkCompat);
		}
		if (toolchainCompat != null) {
			model.getModel().setToolchainCompatibility(toolchainCompat);
		}


		// A template export needs a reference configuration: the referenceConfiguration option, or
		// else the current configuration's name.
		if (isTemplate) {
			MConfiguration conf = null;
			if (refConf == null) {
				if (handle.getCurrentConfiguration() == null) {
					throw Activator.reporter.newCoreException("no valid configuration in project: " + project);
				}
				refConf = handle.getCurrentConfiguration().getName();
			}

			// Matches on name or label, and the first match wins; for example, "Debug" selects a
			// configuration labeled Debug even if its name differs.
			for (MConfiguration c : model.getModel().getConfigurations()) {
				if (c.getName().equals(refConf) || c.getLabel().equals(refConf)) {
					conf = c;
					break;
				}
			}
			if (conf == null) {
				throw Activator.reporter.newCoreException("no configuration in project matches: " + refConf);
			}

			// The model is turned into a template relative to the chosen configuration before
			// export.
			ProjectModelUtils.templatizeProject(model.getModel(), conf);
		}

		// The path is made into an absolute URI and then into a File, so relative paths resolve
		// against the process's working location.
		File projFile = new File(URIUtils.createAbsoluteURI(pathToProjectFile));
		ExportSLSProjectModelEngine engine = new ExportSLSProjectModelEngine();
		engine.exportProject(projFile, model);
	}

	@Override
	public String[] getProjectsInWorkspace() {
		// Lists every project in the root, open or closed, in the order getProjects returns them.
		List<String> projNames = new ArrayList<>();

		for (IProject proj : getWorkspace().getRoot().getProjects()) {
			projNames.add(proj.getName());
		}
		return projNames.toArray(new String[projNames.size()]);
	}
	
	@Override
	public String[] getOpenStudioProjectsInWorkspace() {
		List<String> projNames = new ArrayList<>();

		for (IProject proj : getWorkspace().getRoot().getProjects()) {
			// Only projects for which the project manager returns a handle are listed.
			IProjectHandle handle = Project.manager().getProjectHandle(proj);
			if(handle != null) projNames.add(proj.getName());
		}
		return projNames.toArray(new String[projNames.size()]);
	}


	@Override
	public IProject getProject(String name) {
		// Returns a workspace handle for the name whether or not such a project exists; callers
		// check exists().
		return getWorkspace().getRoot().getProject(name);
	}

	@Override
	public IProject getProjectForFile(String filePath) {
		File file = new File(filePath);
		// Several workspace files can map to one location, for example through links; the project
		// of the first one is returned, and null when none match.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
		if (files.length == 0) {
			return null;
		}
		return files[0].getProject();
	}

	/**
	 * A string is first looked up as a part id and then as a part group id. Parts and groups give
	 * their descriptors, and descriptors pass through unchanged. Unknown ids and other types give
	 * null.
	 */
	protected IPartOrGroupDescriptorBase<IPartGroupDescriptor> formatToPartDescriptor(Object managerType) {
		IPartOrGroupDescriptorBase<IPartGroupDescriptor> o = null;
		if (managerType instanceof String) {
			o =  Part.manager().findDescriptor((String)managerType);
			if (o==null) {
				o = Part.manager().findGroupDescriptor((String)managerType);
			}
		} else if (managerType instanceof IPart) {
			o = ((IPart)managerType).getDescriptor();
		} else if (managerType instanceof IPartGroup) {
			o = ((IPartGroup)managerType).getDescriptor();
		} else if (managerType instanceof IPartOrGroupDescriptorBase) {
			o = (IPartOrGroupDescriptorBase<IPartGroupDescriptor>)managerType;
		}
		return o;
	}

	@Override
	public boolean isCompatibleWithPartOrGroup(Object projectObj, Object partObj) {

		// Any argument that is not an IProject is turned into a name through toString.
		IProject project = (projectObj instanceof IProject) ? (IProject)projectObj : getProject(projectObj.toString());
		IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup = formatToPartDescriptor(partObj);

		// A project with no handle is treated as incompatible without checking parts.
		IProjectHandle handle = Project.manager().getProjectHandle(project);
		if (handle == null) {
			//good chance this isn't really an SLS project or extension
			return false;
		}
		// The project-level partId property is checked first. Only when it is not compatible is
		// the current configuration's partId checked; with no current configuration the result is
		// false.
		if (PartCompatibility.from(partOrGroup).isCompatibleWith((String)handle.getProperty("partId"))) {
			//default project part id wise compatible
			return true;
		} else {
			//get the current config and check its part...
			IBuildConfiguration conf = handle.getCurrentConfiguration();
			if (conf == null) {
				return false;
			}
			return PartCompatibility.from(partOrGroup).isCompatibleWith((String)conf.getProperty("partId"));
		}

	}

	@Override
	public void switchCurrentConfig(Object projectObj, Object configuration, IProgressMonitor monitor) throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// Both arguments are resolved into a handle and a configuration before editing starts.
		IProjectHandle handle = ProjectScriptingUtils.formatToProjectHandle(projectObj);
		IBuildConfiguration config = ProjectScriptingUtils.formatToBuildConfig(handle,configuration);

		// The handle is put into edit mode before the change, and the change is persisted by save.
		handle.edit();
		handle.setCurrentConfiguration(config);
		handle.save(new SubProgressMonitor(monitor,30));
	}

	@Override
	public BuildResults buildProject(final Object projectObj, Map<String,Object> options, IProgressMonitor monitor) throws CoreException {

		if (options == null) {
			options = Collections.emptyMap();
		}

		String configName =(String) options.get("buildConfiguration");
		// A missing buildType becomes an empty string, which selects a full build below.
		String buildType =(String) (options.get("buildType") != null ? options.get("buildType") : "");

		boolean autoEnable = !ScriptModuleUtils.getBoolean(options,"noAutoEnable");

		IProjectHandle handle = ProjectScriptingUtils.formatToProjectHandle(projectObj);
		IProject project = handle.getProject();

		// Build setup runs before the monitor is checked or begun.
		ProjectScriptingUtils.doBuildSetup(project, autoEnable);

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("",100);

		// "buildType_INCREMENTAL" selects an incremental build and "buildType_CLEAN" a clean
		// build; any other value, including empty, gives FULL_BUILD.
		int buildKind = IncrementalProjectBuilder.FULL_BUILD;
		if (buildType.equals("buildType_INCREMENTAL")) {
			buildKind = IncrementalProjectBuilder.INCREMENTAL_BUILD;
		} else if (buildType.equals("buildType_CLEAN")) {
			buildKind = IncrementalProjectBuilder.CLEAN_BUILD;
		}

		IBuildConfiguration current = handle.getCurrentConfiguration();
		// With no configuration named, the current one is used. A named configuration that differs
		// from the current one is switched to first, so the build runs on it.
		if (configName == null && current != null) {
			configName = handle.getCurrentConfiguration().getName();
		} else {
			if (current != null && !configName.equals(handle.getCurrentConfiguration().getName())) {
				switchCurrentConfig(handle,configName,monitor);
			}
		}

		// The fixture is initialized, builds with 60 ticks, and is cleaned up; its results are
		// read afterwards.
		ProjectFixture fix = new ProjectFixture();
		fix.setDebugging(false);
		fix.initialize(project);
		fix.invokeBuild(buildKind, new SubProgressMonitor(monitor,60));
		fix.cleanup();
		// A full-depth refresh lets the workspace see files that the build wrote.
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

		return fix.getResults();
	}

	@Override
	public String markerToString(IMarker marker) throws CoreException {
		return MarkerUtils.markerToString(marker);
	}

	@Override
	public BuildResults cleanProject(Object projectObj,IProgressMonitor monitor) throws CoreException {
		Map<String,Object> options = new HashMap<>();
		// Delegates to buildProject with only a clean build type, so the current configuration and
		// autoEnable are used.
		options.put("buildType", "buildType_CLEAN");
		return buildProject(projectObj,options,monitor);
	}

	@Override
	public String readFileContents(IProject project, String projectRelativePath) throws CoreException, IOException {
		// Content is decoded as UTF-8; getContents(true) reads the file even if the workspace is
		// out of sync with disk.
		IFile file = project.getFile(projectRelativePath);
		char[] contents;
		InputStream is = null;
		is = file.getContents(true);
		contents = FileUtils.readInputStreamContentsAndClose(is,"UTF-8");
		return new String(contents);
	}

	@Override
	public void writeFileContents(IProject project, String projectRelativePath, String content) throws CoreException, IOException {
		// Missing parent folders are created first, so nested paths can be written in one call.
		IFile file = project.getFile(projectRelativePath);
		createParents(file.getParent());
		InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
		// The refresh lets exists() reflect the disk, so a file created outside the workspace is
		// overwritten and not created twice.
		file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		if (file.exists()) {
			// setContents keeps local history, with force off; a new file is created with force
			// off.
			file.setContents(is, false, true, new NullProgressMonitor());
		} 
		else {
			file.create(is, false, new NullProgressMonitor());
		}
	}

	/**
	 * Recursion stops at an existing container or at the project. Missing folders are created from
	 * the outermost inward: for a/b/c.txt with neither a nor b present, a is created and then b.
	 */
	private void createParents(IContainer cont) throws CoreException {
		if (cont.exists() || cont instanceof IProject) {
			return;
		}
		createParents(cont.getParent());
		if (cont instanceof IFolder) {
			((IFolder)cont).create(false, true, new NullProgressMonitor());
		}
	}

	@Override
	public Map<String,Object> getProjectInfo(Object projectObj) throws CoreException {
		IProjectHandle projectHandle = ProjectScriptingUtils.formatToProjectHandle(projectObj);
		Map<String,Object> info = new HashMap<>();


		// Projects without a local file system path report their location URI as a string.
		if (projectHandle.getProject().getLocation() != null) {
			info.put("projectLocation",projectHandle.getProject().getLocation().toOSString());
		} else {
			info.put("projectLocation",projectHandle.getProject().getLocationURI().toString());
		}

		List<String> configList = new ArrayList<>();

		// The configs list holds labels. currentConfig is set only when a configuration is the
		// identical object that getCurrentConfiguration returns.
		for (IBuildConfiguration bc : projectHandle.getBuildConfigurations()) {
			configList.add(bc.getLabel());
			if (bc == projectHandle.getCurrentConfiguration()) {
				info.put("currentConfig",bc.getLabel());
			}
		}
		info.put("configs", configList);

		return info;

	}

	@Override
	public Map<String,Object> getConfigInfo(Object projectObj, String configName) throws CoreException {

		IProjectHandle projectHandle = ProjectScriptingUtils.formatToProjectHandle(projectObj);
		// Configurations are looked up by label, not by name; an unknown label is an error.
		IBuildConfiguration conf = projectHandle.findBuildConfigurationByLabel(configName);
		if (conf == null) {
			throw Activator.reporter.newCoreException("no such configuration: " + configName + " in " + projectHandle.getName());
		}

		Map<String,Object> info = new HashMap<>();
		info.put("kitID", conf.getDescriptor().getKitId());
		info.put("partID", conf.getDescriptor().getPartId());
		info.put("sdkID", conf.getDescriptor().getSdkId());
		info.put("toolchainID", conf.getDescriptor().getToolchainId());
		return info;
	}

	@Override
	public void setConfigInfo(Object projectObj, String configName, Map<String,Object> info, boolean force) throws CoreException {

		IProjectHandle projectHandle = ProjectScriptingUtils.formatToProjectHandle(projectObj);
		// The handle enters edit mode before the lookup; when nothing changes, no save follows.
		projectHandle.edit();
		IBuildConfiguration conf = projectHandle.findBuildConfigurationByLabel(configName);
		if (conf == null) {
			throw Activator.reporter.newCoreException("no such configuration: " + configName + " in " + projectHandle.getName());
		}

		// Starts from the configuration's current kit, part and SDK. Lookups that throw leave the
		// value null.
		IKit newKit = null;
		try {
			newKit = conf.getKit();
		} catch (CoreException e1) {
			//eat it
		}

		IPart newPart = null;
		try {
			newPart = conf.getPart();
		} catch (CoreException e1) {
			//eat it... perhaps project does not have a real part
		}

		ISDK newSDK = null;
		try {
			newSDK = conf.getSdk();
		} catch (CoreException e1) {
			//eat it... perhaps project does not have a real SDK
		}

		// IDs present in info replace the current values; absent keys keep them.
		String newKitId = (String) info.get("kitID");
		if (newKitId != null) {
			newKit = Kit.manager().get(newKitId);
		}
		String newPartId = (String) info.get("partID");
		if (newPartId != null) {
			newPart = Part.manager().get(newPartId);
		}
		String newSDKId = (String) info.get("sdkID");
		if (newSDKId != null) {
			newSDK = SDK.manager().get(newSDKId);
		}

		// A missing SDK falls back to the manager's NONE_SDK_ID entry.
		if (newSDK == null) {
			newSDK = SDK.manager().get(ISDKManager.NONE_SDK_ID);
		}
		
		//part must not be null for kit, part and SDK updates to be performed
		if ((newPart != null) && (newSDK != null) 
			&& (force 
				|| !ObjectUtils.equals(conf.getKit(), newKit) 
				|| !ObjectUtils.equals(conf.getPart(),newPart) 
				|| !ObjectUtils.equals(conf.getSdk(), newSDK))) 
		{
			//the update runs in the context of a workspace job
			
			//for tracking errors for throwing CoreExceptions 
			final CoreException[] err = new CoreException[1];

			// Effectively final copies are needed for the anonymous job to capture the chosen kit,
			// part and SDK.
			final IKit newKit_ = newKit;
			final IPart newPart_ = newPart;
			final ISDK newSDK_ = newSDK;
			
			// The update and the save run together inside the job. An update happens only with a
			// non-null part and SDK, and only when forced or when the kit, part or SDK differs
			// from the configuration's.
			WorkspaceJob job = new WorkspaceJob("Updating project...") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) {
					try {	
						ProjectModelUtils.updateKitPartAndSDK(projectHandle, new IBuildConfiguration[]{conf}, 
													newKit_, 
													newPart_, 
													newSDK_);
						
						projectHandle.save(new NullProgressMonitor());
					} catch (CoreException e) {
						err[0] = e;
					}
					return Status.OK_STATUS;
				}
			};

			job.schedule();
			try {
				// As with import, the caller waits for the job, and an interrupt becomes a
				// CoreException with the flag restored.
				job.join();
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
				throw Activator.reporter.newCoreException("failed to update configuration " + configName + " in " + projectHandle.getName());
			}

			// Propagate any errors encountered in job
			if (err[0] != null) {
				throw err[0];
			}
		}
	}

	/**
	 * Returns the id of a String, IDescriptorEntity or IDescriptor, checked in that order; any
	 * other type, including null, gives null.
	 */
	protected String formatDescriptorToString(Object checkedType) {
		String descriptor=null;
		if (checkedType instanceof String) {
			descriptor = (String)checkedType;
		} else if (checkedType instanceof IDescriptorEntity) {
			descriptor = ((IDescriptorEntity)checkedType).getId();
		} else if (checkedType instanceof IDescriptor) {
			descriptor = ((IDescriptor)checkedType).getId();
		}
		return descriptor;
	}
	
	@Override
	public void deleteProject(Object project, boolean deleteContent, boolean force) throws CoreException {

		// A name becomes a workspace handle; deleting a project that does not exist is left to
		// IProject.delete.
		if (project instanceof String) {
			project = getProject((String)project);
		}
		
		// Any argument that is neither a String nor an IProject is rejected before a job is
		// scheduled.
		if (!(project instanceof IProject)) {
			throw Activator.reporter.newCoreException("Project is not the correct type");
		}
		
		final IProject proj = (IProject)project;
		final CoreException[] err = new CoreException[1];
		// The delete runs in a workspace job that the caller joins; a CoreException from delete is
		// kept and rethrown afterwards.
		Job job = new WorkspaceJob("Delete Project") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) {
				try {
					proj.delete(deleteContent,force,new NullProgressMonitor());
				} catch (CoreException e) {
					err[0] = e;
				}
				return Status.OK_STATUS;
			}
		};
		// The job is marked as not user-initiated.
		job.setUser(false);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
			throw Activator.reporter.newCoreException("failed to delete project " + proj.getName());
		}
		//propagate errors in job
		if (err[0] != null) {
			throw err[0];
		}
	}

	@Override
	public ProjectModelFactory getProjectModelFactory() {
		return ProjectModelFactory.eINSTANCE;
	}

	@Override
	public IProjectModel getProjectModel(Object projectObj) throws CoreException {
		IProjectHandle handle = ProjectScriptingUtils.formatToProjectHandle(projectObj);
		// Unlike export, the model is built with a null variable lookup.
		return ProjectModelUtils.createExistingUserProjectModel(handle,null);
	}

	@Override
	public void updateProjectFromModel(Object projectObj, Object projectModelObj, IProgressMonitor monitor) throws CoreException {
		IProjectHandle handle = ProjectScriptingUtils.formatToProjectHandle(projectObj);

		IProjectModel projectModel;

		// An IProjectModel is used as is. A bare MProject is wrapped with an empty variable
		// lookup, and any other type is an IllegalArgumentException.
		if (projectModelObj instanceof IProjectModel) {
			projectModel = (IProjectModel)projectModelObj;
		} else if (projectModelObj instanceof MProject) {
			projectModel = IProjectModelEngineFactory.INSTANCE.createProjectModel((MProject)projectModelObj, new MapVariableLookup());
		} else {
			throw new IllegalArgumentException("unexpected project model type: " + projectModelObj);
		}

		ProjectModelUtils.updateProjectFromModel(projectModel, handle);
	}

	@Override
	public long getBuildTimeout() throws CoreException {
		// Timeout get and set are delegated to ProjectUtils, so both share its stored value.
		return ProjectUtils.getBuildTimeout();
	}

	@Override
	public void setBuildTimeout(long timeout) throws CoreException {
		ProjectUtils.setBuildTimeout(timeout);
	}

}
