/*
 * Builds the project model behind a template and applies it to a project. The model comes from an
 * optional source folder named in the descriptor plus every resource in the descriptor's shared
 * resource set. getMProject caches the result of createModel, so getDefaultName, getProjectModel
 * and the setup adapters all see and edit the same MProject. executeTemplateProcesses is the entry
 * point. It copies template properties into the context maps, lets getProjectModel run the
 * per-configuration SDK, toolchain, part and kit adapters, sets up the project handle, and then
 * applies the engine's operations through the project type's handler.
 */
package com.pelnelio.ide.internal.api.project.core.templates.model;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.IWriteablePropertyAccess;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.adapters.IProjectTemplateSetupAdapter;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationFactory;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngineFactory;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.DocumentRoot;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.templates.model.TemplateProjectEngineOperationProvider;
import com.pelnelio.ide.part.core.IPart;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A template referring to an .esf definition.
 *
 */
public class ProjectModelTemplate extends BaseTemplate implements IProjectModelTemplate {

	/** The project model template.  The .esf definition of what the template includes. */
	private MProject model;

	/**
	 * The descriptor's property access must be writeable, or the cast throws ClassCastException.
	 * The allowsExistingLocation flag is written onto the descriptor itself, so every template
	 * built from that descriptor shares it.
	 */
	public ProjectModelTemplate(ITemplateDescriptor desc, String providingBundleId) throws CoreException {
		super(desc, providingBundleId);
		((IWriteablePropertyAccess)desc.getPropertyAccess()).setValue("allowsExistingLocation", true);
	}

	@Override
	public String getId() {
		// Plain concatenation with no separator, so namespace "a.b." and name "X" give "a.b.X".
		return getDescriptor().getNamespace() + super.getName();
	}

	@Override
	protected String getDefaultPropertyScope() {
		return "projectModelTemplate";
	}

	@Override
	public String getDefaultName() {
		String name = super.getDefaultName();
		// When the inherited default name is empty, the model's own name is tried. This calls
		// getMProject, so asking for a name can load and merge every model resource.
		if (TextUtils.isEmpty(name)) {
			try {
				name = getMProject().getName();
			} catch (CoreException e) {
				// A model that cannot be built is only logged, so a name can still be returned.
				Activator.reporter.logError("failed to instantiate project", e);
			}
		}
		// If neither the inherited default name nor the model gives a non-empty name, the template
		// name is used.
		if (TextUtils.isEmpty(name))
			name = getName();
		return name;
	}

	@Override
	public IProjectModelTemplateDescriptor getProjectModelTemplateDescriptor() {
		return (IProjectModelTemplateDescriptor) super.getDescriptor();
	}

	@Override
	public MProject getMProject() throws CoreException {
		// The first call builds and caches the model. If createModel throws, model stays null and
		// the next call tries again.
		if (model == null)
			model = createModel();
		return model;
	}

	@Override
	public void setMProject(MProject model) {
		// Also records the model's name as the defaultName property. model must not be null, since
		// its name is read.
		this.model = model;
		setProperty("defaultName", model.getName());
	}

	/**
	 * Adds every subdirectory below dir to dirs in pre-order; dir itself is not added. For src
	 * holding a, with a holding b, dirs gets src/a and then src/a/b, in listFiles order within
	 * each level.
	 */
	protected void gatherDirs(List<File> dirs, File dir) {
		if (dir == null)
			return;
		File[] files = dir.listFiles();
		// not a directory or not readable
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				dirs.add(file);
				gatherDirs(dirs, file);
			}
		}
	}

	/**
	 * The declared source folder, if any, becomes the main project before the resource set is
	 * read. Projects loaded from resources are then merged into it rather than replacing it.
	 */
	protected MProject createModel() throws CoreException {
		MProject mainProject = null;
		
		// add the sdk source if declared in the descriptor
		URI sourceUri = (URI) (getDescriptor().getProperty("sourceUri"));
		if (sourceUri != null) {
			mainProject = ProjectModelFactory.eINSTANCE.createMProject();
			// sourceRootUri is dereferenced whenever sourceUri is set. It serves as the content
			// root and as the base for the include paths below.
			URI sourceRootUri = (URI) (getDescriptor().getProperty("sourceRootUri"));
			mainProject.setContentRoot(sourceRootUri.toString());
			// The folder content is named with the literal $(sourceDir), points at sourceUri, and
			// its name is added to the source folders.
			MFolderContent src = ProjectModelUtils.findOrCreateFolderContent(null, mainProject, mainProject, "$(sourceDir)", sourceUri.toString());
			mainProject.getSourceFolders().add(src.getName());
			String sourceFile = (String) (getDescriptor().getProperty("sourceFilename"));
			// With no single file named, the whole tree under sourceUri is included, and each of
			// its subdirectories becomes an include path.
			if (TextUtils.isEmpty(sourceFile)) {
				src.setIncludeAllFiles(true);
				src.setIncludeAllFolders(true);
				
				try {
					File prjRoot = URIUtils.toFileWithRelative(sourceRootUri);
					File srcRoot = URIUtils.toFileWithRelative(sourceUri);
					List<File> inclDirs = new ArrayList<File>(1);
					gatherDirs(inclDirs, srcRoot);
					// encode the dirs relative to the project root
					IPath lead = new Path(prjRoot.getAbsolutePath());
					for (File inclDir : inclDirs) {
						MIncludePath inclSetting = ProjectModelFactory.eINSTANCE.createMIncludePath();
						// Paths are made relative to the project root. For example, root /sdk and
						// directory /sdk/src/drivers give "src/drivers", stored as
						// "studio:/project/src/drivers". The portable form uses forward slashes on
						// every platform.
						IPath incl = new Path(inclDir.getAbsolutePath()).makeRelativeTo(lead);
						inclSetting.setUri("studio:/project/" + incl.toPortableString());
						inclSetting.setUser(false);
						mainProject.getIncludePaths().add(inclSetting);
					}
				} catch (IOException e) {
					// A conversion failure only loses the include paths; the source folder stays
					// in the model.
					Activator.reporter.logError("failed to add #include path for " + sourceUri, e);
				}
			} else {
				// With a file named, only that file is listed in the folder, so nothing else under
				// sourceUri is included.
				src.setIncludeAllFiles(false);
				src.setIncludeAllFolders(false);
	
				MFileContent file = ProjectModelFactory.eINSTANCE.createMFileContent();
				file.setName(sourceFile);
				src.getFiles().add(file);
			}
		}

		// load the model into the resource set
		URI uri = getProjectModelTemplateDescriptor().getProjectModelURI();
		// Loading adds the model resource to the descriptor's resource set, which the loop below
		// reads. EMF's getResource with loading on reports bad input as runtime exceptions, hence
		// the broad catch.
		if (uri != null) {
			org.eclipse.emf.common.util.URI modelURI = org.eclipse.emf.common.util.URI.createURI(uri.toString());
			// loading the model may fail for many reasons
			try {
				getProjectModelTemplateDescriptor().getResourceSet().getResource(modelURI, true);
			} catch (Exception e) {
				throw Activator.reporter.newCoreException("project model " + uri + " is invalid", e);
			}
		}

		// read in all resources in the resource set
		for (Resource resource : getProjectModelTemplateDescriptor().getResourceSet().getResources()) {
			// resources may not conform to the API so they may fail along the way, so check for exception
			try {
				// Only the first root object of each resource is read. An empty resource, or a
				// root that is neither a DocumentRoot nor an MProject, throws and is reported as
				// an invalid resource.
				EObject first = resource.getContents().get(0);
				// resources are a document root
				MProject project = null;
				if (first instanceof DocumentRoot) {
					DocumentRoot root = (DocumentRoot) first;
					project = root.getProject();
				} else {
					// resources are just the .esf project
					project = (MProject) first; 
				}
				// the first project becomes the main project, the following ones are merged into it
				if (mainProject == null) {
					mainProject = project;
				} else {
					// When a source folder was declared, even the first resource's project is
					// merged into it, because mainProject is already set.
					mainProject.mergeFrom(project, false);
				}
			} catch (Exception e) {
				throw Activator.reporter.newCoreException("invalid resource " + resource + " in resource set", e);
			}
		}

		// mainProject is null only when no sourceUri was declared and the resource set holds no
		// resources.
		if (mainProject != null) {
			// flag all modules as builtin
			for (MModule module : mainProject.getModules()) {
				module.setBuiltin(true);
			}
			// Modules scoped to a configuration live in that configuration's own list, so they
			// need this second pass to be marked builtin too.
			for (MConfiguration config : mainProject.getConfigurations()) {
				for (MModule module : config.getModules()) {
					module.setBuiltin(true);
				}
			}

			// A value already on the descriptor wins. Only when it is absent is the model's
			// property copied over, and that value may itself be null.
			String openedResource = mainProject.getProperties().get("initiallyOpenedResource");
			if ((getDescriptor().getProperty("initiallyOpenedResource")) == null) {
				getProjectModelTemplateDescriptor().setProperty("initiallyOpenedResource", openedResource);
			}
			return mainProject;
		}

		// With no content at all, an empty project is returned and cached instead of an exception
		// being thrown.
		mainProject = ProjectModelFactory.eINSTANCE.createMProject();
		Activator.reporter.logError("no content for project model in " + this);
		return mainProject;
	}

	@Override
	public IProjectModel getProjectModel(ITemplateContext context) throws CoreException {
		// For each build configuration, first ensures the cached model has a matching
		// configuration section, then runs the setup adapters against this template.
		for (IBuildConfigurationDescriptor desc : context.getProjectDescriptor().getBuildConfigurationDescriptors()) {
			// add section for this config.
			ProjectModelUtils.findOrAddNewConfigurationFor(getMProject(), desc);
			
			// setup per-domain settings
			IKit kit = Kit.manager().find(desc.getKitId());
			// Any of these lookups may give null; that domain then supplies no adapter and is
			// skipped.
			ISDK sdk = SDK.manager().find(desc.getSdkId());
			IToolchain toolchain = Toolchain.manager().find(desc.getToolchainId());
			IPart part = Part.manager().find(desc.getPartId());

			// 1) get adapters
			IProjectTemplateSetupAdapter sdkAdapter = (sdk != null ? sdk.getTypedAdapter(IProjectTemplateSetupAdapter.class) : null);
			IProjectTemplateSetupAdapter toolchainAdapter = (toolchain != null ? toolchain.getTypedAdapter(IProjectTemplateSetupAdapter.class) : null);
			IProjectTemplateSetupAdapter partAdapter = (part != null ? part.getTypedAdapter(IProjectTemplateSetupAdapter.class) : null);
			IProjectTemplateSetupAdapter kitAdapter = (kit != null ? kit.getTypedAdapter(IProjectTemplateSetupAdapter.class) : null);

			// 2) run in order. 
			if (sdkAdapter != null) {
				// The fixed order is SDK, toolchain, part, kit, so each adapter sees the changes
				// made by the ones before it.
				sdkAdapter.setupProjectTemplate(context, desc, this);
			}
			if (toolchainAdapter != null) {
				toolchainAdapter.setupProjectTemplate(context, desc, this);
			}
			if (partAdapter != null) {
				partAdapter.setupProjectTemplate(context, desc, this);
			}
			if (kitAdapter != null) {
				kitAdapter.setupProjectTemplate(context, desc, this);
			}
		}

		// Wraps the cached, adapter-edited MProject together with a lookup over the context's
		// variable map.
		return IProjectModelEngineFactory.INSTANCE.createProjectModel(getMProject(), 
				new MapVariableLookup(context.getVariableMap()));
	}

	@Override
	public void executeTemplateProcesses(ITemplateContext context, IProgressMonitor monitor) throws CoreException {

		// The context is put into its own object map before the properties are copied, so
		// consumers of that map can reach it.
		context.getObjectMap().put("templateContext", context);

		// Template properties go into the context maps before getProjectModel, which builds its
		// variable lookup from the same variable map.
		TemplateUtils.propagateTemplatePropertiesToVariableMap(this, context.getVariableMap());
		TemplateUtils.propagateTemplatePropertiesToObjectMap(this, context.getObjectMap());
		
		IProjectModel projectModel = getProjectModel(context);
		IProjectModelEngine engine = IProjectModelEngineFactory.INSTANCE.createProjectModelEngine(projectModel);
		// obtain the project
		IProjectHandle handle = context.getProjectHandle();
		// The handle is put into edit mode and set up with the model before any operations are
		// created or applied.
		handle.edit();
		monitor.beginTask("", 5);
		handle.setup(projectModel, new SubProgressMonitor(monitor, 1));

		// record the import mode for new projects
		if (context.getProjectDescriptor() instanceof INewProjectDescriptor) {
			((IWriteableDescriptor)handle).setProperty("importModeId", ((INewProjectDescriptor) context.getProjectDescriptor()).getImportMode().getId());
		}

		// list the operations for this descriptor
		IProjectEngineOperationFactory opFactory = ProjectModelUtils.getOperationFactory(handle);
		// Operations are derived from the project descriptor and from the operation factory that
		// belongs to the set-up handle.
		List<IProjectEngineOperation> operations = engine.createProjectEngineOperations(context.getProjectDescriptor(), opFactory);

		IProjectEngineOperationHandler operationHandler = handle.getProjectType().createProjectEngineOperationHandler(handle);
		// copyOriginalContent is read as a Boolean. When it is false, the project type's handler
		// is wrapped in TemplateProjectEngineOperationProvider; when it is true, the handler is
		// used unwrapped.
		boolean shouldExpand = !((Boolean) getProperty("copyOriginalContent")).booleanValue();
		if(shouldExpand) {
			operationHandler = new TemplateProjectEngineOperationProvider(operationHandler, context, shouldExpand);
		}

		// One unit goes to setup, made above, and three of the five go to applying the
		// operations.
		engine.applyProjectOperations(
				handle, 
				operations,
				operationHandler,
				new SubProgressMonitor(monitor, 3));
		// Ends the task after four of its five units have been reported.
		monitor.done();
	}

}
