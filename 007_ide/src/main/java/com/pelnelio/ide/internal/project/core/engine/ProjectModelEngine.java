/*
 * Builds a project from a user project model by turning the model into a list of project engine
 * operations and then running that list through an operation handler. The first request expands
 * modules into a cached resolved model, and each request wraps it in a new session. Visitors over
 * that model produce file, folder, resource-filter and module-reference operations for the project
 * scope, and per-configuration include and exclude operations for a build configuration. A second
 * pass turns the model's settings sites, including per-entry settings, into tool-option,
 * include-path, macro, library and source-folder operations. The module handler that the expansion
 * creates supplies the visited modules and the error statuses, so a session must be created before
 * any of these are read.
 */
package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.MProjectCanonicalizer;
import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationFactory;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectFileContentVisitor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngineFactory;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectRunnable;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectResourceFilterOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ExcludeResourceFromConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IConfigurationScopeEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEntryEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.IResourceFilterInfo;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Engine over a single user model; the resolved model and module handler it builds on the first
 * request are reused by every later request, whatever descriptor that request passes.
 */
public class ProjectModelEngine implements IProjectModelEngine {
	
	/**
	 * The user model that was examined to create this engine.
	 */
	private IProjectModel readOnlyUserModel;
	
	/**
	 * The model that was used to produce this engine.
	 */
	private IProjectModel readOnlyRawModel;
	
	/**
	 * Decides which content and settings apply to a project or build configuration; it is always
	 * built from the user model, never from the raw model.
	 */
	private ProjectModelCompatibility compat;
	
	/**
	 * Cache for the module-expanded model; null until the first call to expandModulesIntoModel,
	 * which sets it once and never resets it.
	 */
	private IProjectModel resolvedModel;

	/**
	 * Created together with resolvedModel and null before that, so any method that reads it must
	 * run after a session has been created.
	 */
	private ProjectModelModuleHandler moduleHandler;

	/**
	 * The raw model is taken from the given model itself, so both fields start from the same
	 * source.
	 */
	public ProjectModelEngine(IProjectModel model) {
		if (model == null) { throw new IllegalArgumentException(); }
		this.readOnlyRawModel = model.getRawModel();
		this.readOnlyUserModel= model;
		this.compat = new ProjectModelCompatibility(model);
	}
	
	/**
	 * Only the user model is checked, so the raw model may be passed as null and is handed to the
	 * module handler as it is.
	 */
	public ProjectModelEngine(IProjectModel rawModel, IProjectModel userModel) {
		if (userModel == null) { throw new IllegalArgumentException(); }
		this.readOnlyRawModel = rawModel;
		this.readOnlyUserModel = userModel;
		this.compat = new ProjectModelCompatibility(userModel);
	}
	
	/**
	 * Validates the user model and throws an exception if it's invalid.
	 * @throws CoreException 
	 */
	protected IProjectModel expandModulesIntoModel(IProjectDescriptor projDesc) throws CoreException {
		// Expansion runs only once; a later call with a different descriptor still returns the
		// model that the first descriptor produced.
		if (resolvedModel == null) {
			// Validation comes before expansion, so duplicate modules throw before the module
			// handler is created and leave both cached fields null.
			validateModel(readOnlyUserModel);

			moduleHandler = new ProjectModelModuleHandler(readOnlyUserModel, readOnlyRawModel, projDesc);
			moduleHandler.apply();

			// The resolved model reuses the user model's variable lookup and content root but
			// takes its entries from the expanded model and its resource tree from the module
			// handler.
			resolvedModel = IProjectModelEngineFactory.INSTANCE
					.createExistingProjectModel(
							moduleHandler.getExpandedModel(),
							readOnlyUserModel.getVariableLookup(),
							readOnlyUserModel.getContentRootURI(),
							moduleHandler.getProjectResourceTree());
		}
		
		return resolvedModel;
	}
	

	
	/**
	 * Throws on the first duplicate it finds, using the equality of MModule; a null model passes.
	 */
	protected void validateModel(IProjectModel model) throws CoreException {
		if (model == null) { return; }
		
		// Check #1: Duplicate modules
		Set<MModule> projectModuleSet = new HashSet<MModule>();
		// A module listed twice at project level fails here, even though the message speaks of a
		// configuration.
		for (MModule module : model.getModel().getModules()) {
			if (!projectModuleSet.add(module)) {
				throw Activator.reporter.newCoreException(MessageFormat.format("Detected duplicate modules on a configuration: {0}", module.getId()));
			}
		}
		Set<MModule> configModuleSet = new HashSet<MModule>();
		for (MConfiguration config : model.getModel().getConfigurations()) {
			// Each configuration's set is seeded with the project modules, so a configuration
			// fails if it repeats a project-level module or lists one of its own twice, while two
			// different configurations may share a module because the set is cleared after each
			// one.
			configModuleSet.addAll(projectModuleSet);
			for (MModule module : config.getModules()) {
				if (!configModuleSet.add(module)) {
					throw Activator.reporter.newCoreException(MessageFormat.format("Detected duplicate modules on a configuration: {0}", module.getId()));
				}
			}
			configModuleSet.clear();
		}
	}
	
	/**
	 * Reports only unreadable references; missing files and folders become error children of the
	 * returned status instead of exceptions, so an empty status means every entry could be read.
	 */
	@Override
	public MultiStatus validate(IProjectDescriptor projDesc) throws CoreException {
		final MultiStatus status = new MultiStatus(Activator.ID, 0, "Validation Results", null);
		IProjectEngineSession session = createExpandedModulesSession(projDesc);
		
		// The visitor descends into every folder and ignores successful visits, so only
		// visitFailed adds anything to the status.
		session.getProjectModel().accept(new IProjectFileContentVisitor() {
			@Override
			public void visitFailed(MFolderEntry container, File containerFile,
					IPath projectPath, MEntry entry, MSelectable selectable,
					File entryFile, IOException e) {
				// File content is reported as a missing file; every other entry kind, folders
				// included, is reported as a missing directory.
				if (entry instanceof MFileContent) {
					status.add(Activator.reporter.newErrorStatus("Missing file referenced: "+entry.getName(), e));
				} else {
					status.add(Activator.reporter.newErrorStatus("Missing directory referenced: "+entry.getName(), e));
				}
			}
			
			@Override
			public void visit(MFolderEntry container, File containerFile,
					IPath projectPath, MFileEntry entry, MSelectable selector,
					File contentFile) {
			}
			
			@Override
			public boolean preVisit(MFolderEntry content, File containerFile,
					IPath projectPath, MSelectable selector, File contentFolder) {
				return true;
			}
			
			@Override
			public boolean postVisit(MFolderEntry content, IPath projectPath,
					File contentFolder) {
				return true;
			}
		});
		
		return status;
	}
	
	/**
	 * Each call makes a new session, but every session wraps the same cached resolved model.
	 */
	protected IProjectEngineSession createExpandedModulesSession(IProjectDescriptor projectDesc) throws CoreException {
		return new ProjectEngineSession(this, expandModulesIntoModel(projectDesc), projectDesc);
	}

	/**
	 * Returns the project-scope operations followed by the setting operations of each build
	 * configuration; the configurations get no file, folder or canonicalization steps here, unlike
	 * createProjectEngineOperationsForConfig.
	 */
	@Override
	public List<IProjectEngineOperation> createProjectEngineOperations(IProjectDescriptor projectDesc, IProjectEngineOperationFactory factory) throws CoreException {
		List<IProjectEngineOperation> operations = createProjectEngineOperationsForProject(projectDesc, factory);
		
		// This second session wraps the same cached model that the project operations were built
		// from.
		IProjectEngineSession session = createExpandedModulesSession(projectDesc);
		for (IBuildConfigurationDescriptor conf : projectDesc.getBuildConfigurationDescriptors()) {
			createBuildConfigOperations(conf, operations, factory, session);
		}
		
		return operations;
	}
	
	/**
	 * Creating the session first is required because it sets moduleHandler, which the
	 * module-reference and error steps below read.
	 */
	@Override
	public List<IProjectEngineOperation> createProjectEngineOperationsForProject(IProjectDescriptor projectDesc, IProjectEngineOperationFactory factory) throws CoreException {
		IProjectEngineSession session = createExpandedModulesSession(projectDesc);
		List<IProjectEngineOperation> operations = new ArrayList<IProjectEngineOperation>();
		
		// Canonicalize the project model against the descriptor
		new MProjectCanonicalizer(session.getProjectModel(), projectDesc, true).doSwitch(session.getProjectModel().getModel());
		
		// Create folders and files.
		createFileFolderOperations(projectDesc, operations, factory, session);

		// One filter operation is added for each filter of each path, in the order of the model's
		// filter map.
		for (Map.Entry<IPath, List<IResourceFilterInfo>> ent : 
			session.getProjectModel().getModel().getFilterInfoMap().entrySet()){
		
			for (IResourceFilterInfo info: ent.getValue()){
				operations.add(new AddProjectResourceFilterOperation(session, ent.getKey(), info));
			}
		}
		
		// Now add module references.
		operations.add(factory.createResetModuleReferencesOperation(session, ""));
		// The reset with an empty configuration id comes before the adds, so the project scope
		// ends up with exactly the modules the handler visited for this descriptor.
		Collection<IModuleReference> visitedModules = moduleHandler.getVisitedModules(projectDesc);
		for (IModuleReference modRef : visitedModules) {
			IConfigurationScopeEngineOperation moduleReferenceOperation = factory.createAddModuleReferenceOperation(session, "", modRef);
			operations.add(moduleReferenceOperation);
		}
		
		
		// Project-defined modules and module errors come last, after all file and reference
		// operations.
		addProjectDefinedModules(session, factory, operations);
		
		addModuleErrors(session, factory, moduleHandler.getStatus(),operations);
		
		return operations;
	}
	
	/**
	 * The session is built from the configuration's parent descriptor, which also prepares
	 * moduleHandler for the settings and error steps.
	 */
	@Override
	public List<IProjectEngineOperation> createProjectEngineOperationsForConfig(IBuildConfigurationDescriptor buildConf, IProjectEngineOperationFactory factory) throws CoreException {
		List<IProjectEngineOperation> operations = new ArrayList<IProjectEngineOperation>();
		IProjectEngineSession session = createExpandedModulesSession(buildConf.getParent());
		createConfigOperations(buildConf, operations, factory, session);
		
		addProjectDefinedModules(session, factory, operations);
		
		addModuleErrors(session, factory, moduleHandler.getStatus(),operations);
		
		return operations;
	}
	
	/**
	 * Runs canonicalization, then file and folder inclusion for the configuration, then its
	 * settings, in that order.
	 */
	private void createConfigOperations(IBuildConfigurationDescriptor buildConf, List<IProjectEngineOperation> operations, IProjectEngineOperationFactory factory, IProjectEngineSession session) {
		// Adapt the configuration to the descriptor
		MConfiguration config = session.getProjectModel().getModel().findConfigurationByName(buildConf.getName());
		// When the model has no configuration with this name, canonicalization is skipped, but
		// file, folder and setting operations are still created.
		if (config != null) {
			new MProjectCanonicalizer(session.getProjectModel(), buildConf, true).doSwitch(config);
		}
		
		createFileFolderOperations(buildConf, operations, factory, session);
		
		createBuildConfigOperations(buildConf, operations, factory, session);
	}
	
	/**
	 * Adds one operation per project-defined module of the resolved model, in the order of that
	 * collection.
	 */
	private void addProjectDefinedModules(IProjectEngineSession session, IProjectEngineOperationFactory factory, List<IProjectEngineOperation> operations)
	{
		Collection<MProject> pdModules = session.getProjectModel().getModel().getProjectDefinedModules(); 
		for (MProject pdModule : pdModules) {
			IProjectEngineOperation projectModuleOperation = factory.createAddProjectDefinedModuleOperation(session, pdModule);
			operations.add(projectModuleOperation);
		}
	}
	
	/**
	 * Only children with ERROR severity become operations; each is wrapped as an IOException
	 * against the resolved model's root with no file, and a null result from the factory is
	 * dropped.
	 */
	private void addModuleErrors(IProjectEngineSession session, IProjectEngineOperationFactory factory, MultiStatus multiStatus ,List<IProjectEngineOperation> operations){
		for (IStatus status: multiStatus.getChildren()){
			if (status.getSeverity() == IStatus.ERROR){
				IProjectEngineOperation error = factory.createReportErrorOperation(session, resolvedModel.getModel(), null, new IOException(status.getMessage(), status.getException()));
				
				if (error != null){
					operations.add(error);
				}
			}
		}
	}
	
	/**
	 * Creates file and folder operations from a project model and adds them to the given operation list.
	 * Failures, such as a folder that can't be created, are added as error report operations.
	 * @param projectDescriptor 
	 * @param operations
	 * @param factory
	 * @param session
	 */
	protected void createFileFolderOperations(final IProjectDescriptor projectDescriptor, final List<IProjectEngineOperation> operations, final IProjectEngineOperationFactory factory, final IProjectEngineSession session) {
		// One value per entered folder: true means the folder's children must be left out unless
		// they are linked; an empty stack means the project root, where everything is included.
		final Stack<Boolean> excluding = new Stack<Boolean>();
		
		// Every path of preVisit that returns true pushes exactly one value so that the pop in
		// postVisit stays paired with it, while paths that return false push nothing.
		session.getProjectModel().accept(new IProjectFileContentVisitor() {
			@Override
			public void visitFailed(MFolderEntry container, File containerFile,
					IPath projectPath, MEntry entry, MSelectable selectable,
					File entryFile, IOException e) {
				// For an import descriptor, a file that could not be read is still handed to visit
				// so that its add operation is created; any other failure becomes an error report
				// operation.
				if (entry instanceof MFileEntry && session.getProjectDescriptor() instanceof IImportProjectDescriptor) {
					visit(container, containerFile, projectPath, (MFileEntry)entry, selectable, entryFile);
				} else {
					operations.add(factory.createReportErrorOperation(session, entry, entryFile, e));
				}
			}

			@Override
			public boolean preVisit(MFolderEntry container, File containerFile,
					IPath projectPath, MSelectable selector, File contentFolder) {
				// With no selector, exclCfgs stays null and no configuration exclusions are added.
				String[] exclCfgs = null;
				if (selector != null) {
					exclCfgs = compat.calculateContentExclusion(projectDescriptor, selector);
					// A null result from the exclusion calculation skips the folder and its whole
					// subtree; an empty array means the folder is included in every configuration.
					if (exclCfgs == null) {
						return false;
					}
				}
				
				try {
					IAddToProjectEngineOperation op = factory.createAddProjectFolderOperation(session, containerFile, projectPath, contentFolder, container, selector);
					
					// When the factory has nothing to add, the folder is still entered and its
					// children are treated as included.
					if (op == null) { 
						excluding.push(false); 
						return true; 
					}
					
					// An excluded folder's own add operation is dropped, but its configuration
					// exclusions below are still emitted.
					boolean isIncluded = shouldIncludeEntry(excluding, container);
					
					if(isIncluded){
						operations.add(op);
					}
					applyConfigFilters(op, exclCfgs);
					if(isIncluded){

						// A virtual folder is always entered; any other folder is entered only
						// when the factory agrees, and otherwise its children are marked as
						// excluded.
						if ((container instanceof MFolderContent) && ((MFolderContent)container).isVirtual() ||
							factory.shouldEnter(session, container, op))
						{
							excluding.push(false); 
						}
						else{
							excluding.push(true);
						}
					}
					else{
						excluding.push(true);
					}
					return true;
					
				} catch (IOException e) {
					// The folder is skipped when its add operation cannot be created, and the
					// failure becomes an error report.
					operations.add(factory.createReportErrorOperation(session, container, contentFolder, e));
					return false;
				}
			}

			@Override
			public void visit(MFolderEntry container, File containerFile, IPath projectPath, MFileEntry entry, MSelectable selector, File contentFile) {
				// Uses the same selector rule as preVisit: null skips the file, and an empty array
				// adds no exclusions.
				String[] exclCfgs = null; 
				if (selector != null) {
					exclCfgs = compat.calculateContentExclusion(projectDescriptor, selector);
					if (exclCfgs == null) {
						return;
					}
				}
				
				try {
					IAddToProjectEngineOperation op = factory.createAddProjectFileOperation(session, containerFile, projectPath, contentFile, entry, selector);
					
					// A null operation adds nothing, not even configuration exclusions.
					if (op == null) { return; }
					
					// The file is judged by the innermost entered folder, so a file inside a
					// folder that is not entered is dropped unless it is linked.
					boolean isIncluded = shouldIncludeEntry(excluding, entry);
					if(isIncluded){
						operations.add(op);
					}
					
					// Exclusions are tied to the operation's project path, so they are emitted
					// even for a file whose add operation was dropped.
					applyConfigFilters(op, exclCfgs);
				} catch (IOException e) {
					operations.add(factory.createReportErrorOperation(session, entry, contentFile, e));
				}
			}

			@Override
			public boolean postVisit(MFolderEntry entry, IPath projectPath, File contentFolder) {
				// Removes the value pushed by the matching preVisit, which puts the parent
				// folder's state back for the siblings that follow.
				excluding.pop();
				return true;
			}

			
			
			
			// Included when the innermost folder is not excluding, or when the entry is linked
			// content, which is kept even inside an excluded folder.
			protected boolean shouldIncludeEntry(Stack<Boolean> excluding,
					MEntry entry) {
				boolean folderIncluded = excluding.isEmpty() || !excluding.peek();
				boolean isLinked = (entry instanceof MContent && ((MContent)entry).isLinked());
				
				if(folderIncluded || isLinked){
					return true;
				}
				return false;
			}

			// For exclCfgs of {"Debug", "Release"}, two exclusion operations are added, one per
			// configuration id, both for the operation's project path and with no URI.
			protected void applyConfigFilters(IProjectEntryEngineOperation op, String[] exclCfgs) {
				if (exclCfgs == null || exclCfgs.length == 0) {
					return;
				}
				
				for (String excl : exclCfgs) {
					IConfigurationScopeEngineOperation confOp = factory.createExcludeResourceFromConfigurationOperation(op.getSession(), excl, op.getProjectPath(), null);
					operations.add(confOp);
				}
			}
		});
	}
	
	/**
	 * Creates file and folder operations for a build configuration and adds them to the given operation list.
	 * Failures, such as a folder that can't be created, are added as error report operations.
	 * @param buildConf
	 * @param operations
	 * @param factory
	 * @param session
	 */
	protected void createFileFolderOperations(final IBuildConfigurationDescriptor buildConf, final List<IProjectEngineOperation> operations, final IProjectEngineOperationFactory factory, final IProjectEngineSession session) {
		// Same stack rule as the project-scope visitor: true marks a folder whose children are
		// left out, and an empty stack means the project root.
		final Stack<Boolean> excluding = new Stack<Boolean>();
		session.getProjectModel().accept(new IProjectFileContentVisitor() {
			@Override
			public void visitFailed(MFolderEntry container, File containerFile,
					IPath projectPath, MEntry entry, MSelectable selectable,
					File entryFile, IOException e) {
				if (entry instanceof MFileEntry && session.getProjectDescriptor() instanceof IImportProjectDescriptor) {
					visit(container, containerFile, projectPath, (MFileEntry)entry, selectable, entryFile);
				} else {
					operations.add(factory.createReportErrorOperation(session, entry, entryFile, e));
				}
			}

			@Override
			public boolean preVisit(MFolderEntry entry, File containerFile, IPath projectPath, MSelectable selector, File contentFolder) {
				try {
					// Acceptance is computed before the add operation, and a rejected folder gets
					// an exclusion for this configuration even when it is never added.
					boolean isConfigIncluded = compat.calculateContentAcceptance(buildConf, selector);
					IAddToProjectEngineOperation op = factory.createAddProjectFolderOperation(session, containerFile, projectPath, contentFolder, entry, selector);
					
					// When there is nothing to add and the configuration accepts the folder, an
					// include operation with the folder's URI takes the place of the add, and the
					// folder is entered.
					if (op == null && isConfigIncluded) {
						IConfigurationScopeEngineOperation confOp = factory.createIncludeResourceIntoConfigurationOperation(session, buildConf.getId(), projectPath, contentFolder.toURI());
						operations.add(confOp);
						excluding.push(false);
						return true;
					}
					
					// Unlike the project-scope visitor, a linked folder gets no exception here; a
					// folder is added only when its parent is not excluding and the configuration
					// accepts it.
					boolean isIncluded =
						(excluding.isEmpty() || !excluding.peek()) &&
						isConfigIncluded;
	
					if (isIncluded) { operations.add(op); }
					
					// A rejected folder is excluded from this configuration by its path and URI,
					// and every child below it is then marked as excluded.
					if (!isConfigIncluded) {
						IConfigurationScopeEngineOperation confOp = factory.createExcludeResourceFromConfigurationOperation(session, buildConf.getId(), projectPath, contentFolder.toURI());
						operations.add(confOp);
					}
					
					if (isIncluded) {
						// The same entry rule as the project scope: a virtual folder or one the
						// factory agrees to enter keeps its children included.
						if (entry instanceof MFolderContent && ((MFolderContent)entry).isVirtual() || factory.shouldEnter(session, entry, op)) {
							excluding.push(false); 
						} else { excluding.push(true); }
					} else {
						excluding.push(true);
					}
					
					return true;
					
				} catch (IOException e) {
					operations.add(factory.createReportErrorOperation(session, entry, contentFolder, e));
					return false;
				}
			}

			@Override
			public void visit(MFolderEntry container, File containerFile, IPath projectPath, MFileEntry entry, MSelectable selector, File contentFile) {
				try {
					// A file must be accepted both for its own selector and for its containing
					// folder; if either rejects it, it is excluded from the configuration.
					boolean acceptSelector = compat.calculateContentAcceptance(buildConf, selector);
					boolean acceptContainer = compat.calculateContentAcceptance(buildConf, container);
					IAddToProjectEngineOperation op = factory.createAddProjectFileOperation(session, containerFile, projectPath, contentFile, entry, selector);
					
					// With nothing to add and both checks passing, an include operation with the
					// file's URI is added instead, and no exclusion can follow.
					if (op == null && acceptSelector && acceptContainer) {
						IConfigurationScopeEngineOperation confOp = factory.createIncludeResourceIntoConfigurationOperation(session, buildConf.getId(), projectPath, contentFile.toURI());
						operations.add(confOp);
						return;
					}
					
					// For example, a file in a non-excluding folder whose selector accepts it but
					// whose container does not gets no add operation and one exclusion operation.
					boolean isIncluded = (excluding.isEmpty() || !excluding.peek()) && acceptContainer && acceptSelector;
					if (isIncluded) { operations.add(op); }
					
					if (!acceptSelector || !acceptContainer) {
						IConfigurationScopeEngineOperation confOp = factory.createExcludeResourceFromConfigurationOperation(session, buildConf.getId(), projectPath, contentFile.toURI());
						operations.add(confOp);
					}
					
				} catch (IOException e) {
					operations.add(factory.createReportErrorOperation(session, entry, contentFile, e));
				}
			}

			@Override
			public boolean postVisit(MFolderEntry entry, IPath projectPath, File contentFolder) {
				excluding.pop();
				return true;
			}
		});
	}
	
	/**
	 * Emit operations to perform build configuration modifications to the given operation list.
	 * @param conf
	 * @param operations
	 * @param factory
	 * @param session
	 */
	protected void createBuildConfigOperations(final IBuildConfigurationDescriptor conf, List<IProjectEngineOperation> operations, IProjectEngineOperationFactory factory, IProjectEngineSession session) {
		// The model's own settings site is emitted first with a null project path, meaning the
		// settings apply at project level.
		createSettingSiteOperations(conf, operations, factory, session, session.getProjectModel().getModel(), null);
		MConfiguration match = session.getProjectModel().getModel().findConfigurationByName(conf.getName());
		// When the model has a configuration of this name, both the project-level and the
		// configuration-level settings are emitted, then the per-entry settings of the whole entry
		// tree.
		if (match != null) {
			MConfiguration config = match;
			createConfigSettingsOperations(conf, operations, factory, session, session.getProjectModel().getModel());
			// Each of these calls starts with its own reset of the module references, so the
			// module references from the configuration-level call come last.
			createConfigSettingsOperations(conf, operations, factory, session, config);
			// The walk starts at the model root, so the configuration's settings are also emitted
			// with the root's project path.
			createRecursiveSettingSiteOperations(conf, operations, factory, session, config, session.getProjectModel().getModel());
		} 
		
		// A new configuration with no clone source receives the project-level settings and a
		// source-folder list taken from the model.
		if (match == null && TextUtils.isEmpty((String)conf.getProperty("cloneConfigId"))) {
			createConfigSettingsOperations(conf, operations, factory, session, session.getProjectModel().getModel());
			Collection<String> srcs = session.getProjectModel().getModel().getSourceFolders();
			// When the model lists no source folders, the union of every configuration's source
			// folders is used instead, in first-seen order without repeats.
			if (srcs.isEmpty()) {
				srcs = new LinkedHashSet<String>(1);
				for (MConfiguration config : session.getProjectModel().getModel().getConfigurations()) {
					srcs.addAll(config.getSourceFolders());
				}
			}
			
			// Paths are read in portable form, with '/' as the separator.
			for (String src : srcs) {
				operations.add(factory.createAddSourceFolderOperation(session, conf.getId(), Path.fromPortableString(src)));
			}
		}
		
		// Now remove old exclusions
		removeOldExclusions(conf,operations,factory,session);
	}
	
	/**
	 * Resets this configuration's module references and adds those the handler visited for it,
	 * then emits output name, pre-build and post-build steps only when they are not empty,
	 * followed by the source folders and the excluded paths.
	 */
	protected void createConfigSettingsOperations(IBuildConfigurationDescriptor conf, List<IProjectEngineOperation> operations, IProjectEngineOperationFactory factory, IProjectEngineSession session, MConfigSettings settings) {
		operations.add(factory.createResetModuleReferencesOperation(session, conf.getId()));
		for (IModuleReference modRef : moduleHandler.getVisitedModules(conf)) {
			IConfigurationScopeEngineOperation moduleReferenceOperation = factory.createAddModuleReferenceOperation(session, conf.getId(), modRef);
			operations.add(moduleReferenceOperation);	
		}
		if (!TextUtils.isEmpty(settings.getOutputFileBase())) { operations.add(factory.createSetConfigurationOutputBaseNameOperation(session, conf.getId(), settings.getOutputFileBase())); }
		if (!TextUtils.isEmpty(settings.getPrebuildStep())) { operations.add(factory.createSetConfigurationPrebuildStepOperation(session, conf.getId(), settings.getPrebuildStep())); }
		if (!TextUtils.isEmpty(settings.getPostbuildStep())) { operations.add(factory.createSetConfigurationPostbuildStepOperation(session, conf.getId(), settings.getPostbuildStep())); }
		for (String sourceFolder : settings.getSourceFolders()) {
			operations.add(factory.createAddSourceFolderOperation(session, conf.getId(), new Path(sourceFolder)));
		}
		
		// Excluded paths carry no URI, only the project path.
		for (String exclPath : settings.getExcludedPaths()) {
			operations.add(factory.createExcludeResourceFromConfigurationOperation(session, conf.getId(), new Path(exclPath),null));
		}
	}
	
	/**
	 * Undoes module built-in exclusions by adding include operations for them, except for paths
	 * that this configuration's own exclusion operations already cover.
	 */
	private void removeOldExclusions(IBuildConfigurationDescriptor conf, List<IProjectEngineOperation> operations, IProjectEngineOperationFactory factory, 
			IProjectEngineSession session){
		
		List<String> incResourcePaths = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		List<IModuleReference> modRefs = (List<IModuleReference>)conf.getProperty("referencedModules");
		// Without a referencedModules property, no include operations are added.
		if (modRefs == null){
			return;
		}
		
		// Built-in excludes are gathered from every module; a path listed by two modules appears
		// twice in the list.
		for (IModuleReference modRef : modRefs){
			incResourcePaths.addAll(modRef.getBuiltinExcludes());
		}
		
		// Clear operations which are also on excluded paths
		clearExcludedPathsFromInclusionList(incResourcePaths,conf,operations);
		
		// Create IncludeResourceOperations for all exclusions coming from modules
		for (String incPath : incResourcePaths){
			operations.add(factory.createIncludeResourceIntoConfigurationOperation(session, conf.getId(), new Path(incPath), null));
		}
	}

	/**
	 * Scans the whole operation list, which at this point holds the exclusions emitted earlier for
	 * this configuration.
	 */
	private void clearExcludedPathsFromInclusionList(
			List<String> inclusionPaths,
			IBuildConfigurationDescriptor conf,
			List<IProjectEngineOperation> operations) {
		for (IProjectEngineOperation op : operations){
			if (op instanceof ExcludeResourceFromConfigurationOperation){
				ExcludeResourceFromConfigurationOperation exOp = (ExcludeResourceFromConfigurationOperation) op;
				if (exOp.getBuildConfiguration().equals(conf.getId())){
					// Matches are made by path string, and List.remove drops only the first copy:
					// with built-in excludes ["src/a", "src/a", "src/b"] and one exclusion for
					// "src/a", include operations are made for "src/a" and "src/b".
					inclusionPaths.remove(exOp.getProjectPath().toString());
				}
			}
		}
	}

	/**
	 * Every setting kind is filtered through compat for this configuration; tool options, include
	 * paths and macros carry the project path, while library files and library paths do not.
	 */
	protected void createSettingSiteOperations(IBuildConfigurationDescriptor conf, List<IProjectEngineOperation> operations, IProjectEngineOperationFactory factory, IProjectEngineSession session, MSettingsSite settings, IPath projectPath) {
		for (MToolOption toolOpt : settings.getToolOptions()) {
			if (!compat.isCompatibleForConfig(toolOpt, conf)) { continue; }
			// A tool option that applies keeps only the list options that also apply to the
			// configuration.
			List<MToolListOption> retListOptions = new ArrayList<MToolListOption>();
			for (MToolListOption listOpt : toolOpt.getToolListOptions()) {
				if (compat.isCompatibleForConfig(listOpt, conf)) {
					// EcoreUtil.copy makes a new object, so the operation gets list options that
					// are separate from the model's own.
					retListOptions.add(EcoreUtil.copy(listOpt));
				}
			}
			operations.add(factory.createAddToolOptionOperation(session, conf.getId(), toolOpt, retListOptions, projectPath));
		}
		
		for (MIncludePath include : settings.getIncludePaths()) {
			if (!compat.isCompatibleForConfig(include, conf)) { continue; }
			operations.add(factory.createAddIncludePathSettingOperation(session, conf.getId(), include, projectPath));
		}
		
		for (MMacroDefinition macro : settings.getMacroDefinitions()) {
			if (!compat.isCompatibleForConfig(macro, conf)) { continue; }
			operations.add(factory.createAddMacroDefinitionSettingOperation(session, conf.getId(), macro, projectPath));
		}

		// Library files and paths are not tied to an entry, so no project path is passed.
		for (MLibraryFile libfile : settings.getLibraryFiles()) {
			if (!compat.isCompatibleForConfig(libfile, conf)) { continue; }
			operations.add(factory.createAddLibraryFileOperation(session, conf.getId(), libfile));
		}
		
		for (MLibraryPath libpath : settings.getLibraryPaths()) {
			if (!compat.isCompatibleForConfig(libpath, conf)) { continue; }
			operations.add(factory.createAddLibraryPathOperation(session, conf.getId(), libpath));
		}
	}
	
	/**
	 * Depth first: the entry's own settings, then the configuration's overrides for that entry,
	 * then the subfolders, then the files.
	 */
	protected void createRecursiveSettingSiteOperations(IBuildConfigurationDescriptor conf, List<IProjectEngineOperation> operations, IProjectEngineOperationFactory factory, IProjectEngineSession session, MConfiguration config, MEntry entry) {
		IPath entryPath = ProjectModelUtils.getProjectPathFor(entry);
		// At the root, the configuration itself serves as the settings site; every other entry is
		// its own settings site.
		createSettingSiteOperations(conf, operations, factory, session, entry instanceof MProject ? config : (MSettingsSite)entry, entryPath);
		// The overrides that the configuration keeps for this entry are emitted after the entry's
		// own settings, for the same path.
		MSettingsSite entrySettings = config.getEntrySettings().get(entry);
		if (entrySettings != null) {
			createSettingSiteOperations(conf, operations, factory, session, entrySettings, entryPath);
		}
		
		// Only folder entries have children, so the walk ends at files.
		if (entry instanceof MFolderEntry) {
			for (MFolderEntry folder : ((MFolderEntry)entry).getFolders()) {
				createRecursiveSettingSiteOperations(conf, operations, factory, session, config, folder);
			}
			
			for (MFileEntry file : ((MFolderEntry)entry).getFiles()) {
				createRecursiveSettingSiteOperations(conf, operations, factory, session, config, file);
			}
		}
	}

	/**
	 * Loads the handler, runs each operation's runnable in order, and commits only if every
	 * operation was processed without cancellation.
	 */
	@Override
	public void applyProjectOperations(IProjectHandle handle, Collection<IProjectEngineOperation> operations, IProjectEngineOperationHandler operationHandler, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) { monitor = new NullProgressMonitor(); }
		
		// Each operation is one unit of work, whether or not it produces a runnable.
		monitor.beginTask("", operations.size());
		
		// The handler is loaded before any runnable is created.
		operationHandler.load();
		
		for (IProjectEngineOperation operation : operations) {
			IProjectRunnable runnable = operationHandler.createRunnable(operationHandler, operation);
			// Operations for which the handler returns no runnable are skipped, but they still
			// count as worked.
			if (runnable != null) {
				runnable.run(new SubProgressMonitor(monitor, 1));
			}
			monitor.worked(1);
			// A canceled run is not committed
			if (monitor.isCanceled()) {
				// On cancellation the method returns at once, so commit and done are never called
				// and the remaining operations do not run.
				return;
			}
		}
		
		// The commit runs once, after all operations have been processed.
		operationHandler.commit();
		monitor.done();
	}

	/**
	 * Runs the same loop as applyProjectOperations but never loads or commits the handler, so the
	 * caller is left to handle both.
	 */
	@Override
	public void queueProjectOperations(Collection<IProjectEngineOperation> operations, IProjectEngineOperationHandler operationHandler, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) { monitor = new NullProgressMonitor(); }
		
		monitor.beginTask("", operations.size());
		
		// Cancellation stops the loop after the current operation and skips done.
		for (IProjectEngineOperation operation : operations) {
			IProjectRunnable runnable = operationHandler.createRunnable(operationHandler, operation);
			if (runnable != null) {
				runnable.run(new SubProgressMonitor(monitor, 1));
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return;
			}
		}
		
		monitor.done();
	}

}
