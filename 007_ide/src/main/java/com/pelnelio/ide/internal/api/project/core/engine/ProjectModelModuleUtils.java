/*
 * Loads and saves MProject models through EMF resources, builds per-configuration reference trees
 * over a project's entries, and strips builtin content that referenced modules contribute.
 * createModuleModel first rejects models in which two files resolve to the same path, then hands
 * the model to the engine factory. createProjectResourceTree mirrors the entry hierarchy into
 * references and flags excluded ones; associateExistingEntriesWithModules then tags those
 * references with the module that provides them. convertRawToUserProject works on a copy of the
 * model, removing builtin settings, excludes and module sources before building a user model. One
 * static substitution engine expands variables in module paths for every method.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.model.MBuildSetting;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileReference;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderReference;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectReference;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelResourceFactoryImpl;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelSwitch;
import com.pelnelio.ide.internal.api.variables.core.CoreOperatorHandler;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Utility methods for loading, storing and converting project models and their modules.
 */
public final class ProjectModelModuleUtils {

    private ProjectModelModuleUtils() {
    }

    /**
     * Static and shared by all callers; the static initializer configures it once, turning on
     * recursion and setting the core operator handler.
     */
    private static VariableSubstitutionEngine substEngine = new VariableSubstitutionEngine('(');
    static {
        substEngine.allowRecursion(true);
        substEngine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
    }

    /**
     * Convert the {@link MProject} model to string.
     */
    public static String storeMProjectModel(MProject project) throws CoreException {
        // No URI is given because the resource is only written to memory, never to a location.
        ProjectModelResourceFactoryImpl factory = new ProjectModelResourceFactoryImpl();
        Resource rsrc = factory.createResource(null);
        // Adding to the contents of this new resource reparents the caller's project into it, per
        // EMF containment.
        rsrc.getContents().add(project);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            rsrc.save(bos, null);
        } catch (IOException e) {
            throw Activator.reporter.newCoreException("failed to convert project model to string", e);
        }
        // The bytes are decoded with the platform default charset.
        return new String(bos.toByteArray());
    }

    /**
     * Load an {@link MProject} model from an EMF resource at the given URI.
     */
    public static MProject loadMProjectModel(URI uri) throws CoreException {
        // A null URI yields null rather than an exception.
        if (uri == null) {
            return null;
        }
        ResourceSet resourceSet = new ResourceSetImpl();
        org.eclipse.emf.common.util.URI modelURI
        = org.eclipse.emf.common.util.URI.createURI(uri.toString());
        Resource resource;
        try {
            // With loadOnDemand true, getResource loads the resource now. Load failures arrive as
            // WrappedException and are rethrown as a CoreException naming the URI.
            resource = resourceSet.getResource(modelURI, true);
        } catch (WrappedException e) {
            throw Activator.reporter.newCoreException("could not load module model: " + uri, e);
        }

        // Only the first root object is considered, and it must be an MProject or loading fails
        // with a CoreException.
        EObject obj = resource.getContents().get(0);
        if (!(obj instanceof MProject)) {
            throw Activator.reporter.newCoreException("project model not valid: " + uri);
        }
        return (MProject)obj;
    }

    /**
     * Validation runs before creation, so a duplicate file path aborts with a CoreException and no
     * model is built. The project is passed as the root folder, and its id appears only in the
     * error message.
     */
    public static IProjectModel createModuleModel(final MProject project, IVariableLookup variableLookup) throws CoreException {

        validateNoMultipleFiles(project.getId(), project, null);
        
    	return IProjectModelEngineFactory.INSTANCE.createProjectModel(project, variableLookup);
    }
    
    /**
     * Returns every file path under this folder, built by appending folder names to currentPath.
     * Example: two sibling folders both named "src", each holding "a.c", both yield "src/a.c", so
     * merging the second set throws. Paths containing "$(" are never reported as duplicates.
     */
    private static Set<IPath> validateNoMultipleFiles(String moduleId, MFolderEntry folder, IPath currentPath) throws CoreException {

    	Set<IPath> pathSet = new HashSet<>();

    	if (currentPath == null) {
    		currentPath = new Path("");
    	}
    	// An empty name, as the root may have, adds no path segment.
    	if (!TextUtils.isEmpty(folder.getName())) {
    		currentPath = currentPath.append(folder.getName());
    	}
    	
    	for (MFileEntry file : folder.getFiles()) {
    		IPath filePath  = currentPath.append(file.getName());
    		// Set.add returns false when the same path was already seen at this level.
    		if (!pathSet.add(filePath) && !filePath.toString().contains("$(")) {
    			throw Activator.reporter.newCoreException("Error: Detected multiple files for the same project path! Module: " + moduleId + " file: " + filePath);
    		}
    	}
    	

    	for (MFolderEntry fold : folder.getFolders()) {
    		// Child paths are merged into this level's set, so duplicates in same-named sibling
    		// folders are caught as well as those within one folder.
    		Set<IPath> foldSet = validateNoMultipleFiles(moduleId, fold, currentPath);
    		for (IPath duplicatePath : foldSet) {
    			if (!pathSet.add(duplicatePath) && !duplicatePath.toString().contains("$(")) {
    				throw Activator.reporter.newCoreException("Error: Detected multiple files for the same project path! Module: " + moduleId + " file: " + duplicatePath);
    			}
    		}
    	}
    	
    	return pathSet;
    }

    /**
     * Create a project resource tree that indexes all entries in the project model.
     */
    public static MProjectResourceTree createProjectResourceTree(MProject model,
            IVariableLookup variableLookup) {
        // One reference tree per configuration, keyed by configuration name; a second
        // configuration with the same name replaces the first in the map.
        MProjectResourceTree resourceTree
                = ProjectModelFactory.eINSTANCE.createMProjectResourceTree();
        for (MConfiguration config: model.getConfigurations()) {
            MProjectReference configRsrcTree = createConfigResourceTree(model, variableLookup,
                    config);
            resourceTree.getConfigurations().put(config.getName(), configRsrcTree);
        }
        return resourceTree;
    }

    /**
     * Create a resource tree for a project model for the given configuration
     * that indexes all entries in the project.
     * Consult excluded path lists to determine if entries are excluded.
     *
     * @param model - project model
     * @param config - configuration
     * @return project reference
     */
    public static MProjectReference createConfigResourceTree(MProject model,
            IVariableLookup variableLookup, MConfiguration config) {
        MProjectReference proj = ProjectModelFactory.eINSTANCE.createMProjectReference();
        proj.setRef(model);
        // Filling entryToReferenceMap here is what lets the excluded paths below be mapped from
        // entries to their references.
        populateReferenceTree(model, proj, proj.getEntryToReferenceMap());
        // Excludes of the project that contains the configuration are applied first, then the
        // configuration's own. Both loops only ever set the flag to true, so nothing is
        // un-excluded and their order does not change the result.
        for (String excl: ((MProject)config.eContainer()).getExcludedPaths()) {
            MEntry ent = ProjectModelUtils.findEntry(variableLookup, model, new Path(excl));
            // Exclude paths that match no entry are skipped without error.
            if (ent != null) {
                MReference ref = proj.getEntryToReferenceMap().get(ent);
                assert(ref != null);
                ref.setExcluded(true);
            }
        }
        for (String excl: config.getExcludedPaths()) {
            MEntry ent = ProjectModelUtils.findEntry(variableLookup, model, new Path(excl));
            if (ent != null) {
                MReference ref = proj.getEntryToReferenceMap().get(ent);
                assert(ref != null);
                ref.setExcluded(true);
            }
        }
        return proj;
    }

    /**
     * Depth-first copy: each subfolder gets a reference added to the target and recorded in the
     * map before recursion, then files are added; each reference copies its entry's builtin flag.
     */
    private static void populateReferenceTree(MFolderEntry from, MFolderReference to,
            Map<MEntry, MReference> entToRef) {
        for (MFolderEntry ent: from.getFolders()) {
            MFolderReference ref = ProjectModelFactory.eINSTANCE.createMFolderReference();
            ref.setRef(ent);
            ref.setBuiltin(ent.isBuiltin());
            to.getFolders().add(ref);
            entToRef.put(ent, ref);
            populateReferenceTree(ent, ref, entToRef);
        }
        for (MFileEntry ent: from.getFiles()) {
            MFileReference ref = ProjectModelFactory.eINSTANCE.createMFileReference();
            ref.setRef(ent);
            ref.setBuiltin(ent.isBuiltin());
            to.getFiles().add(ref);
            entToRef.put(ent, ref);
        }
    }

    /**
     * Configurations without a matching build configuration in the handle are skipped. For the
     * rest, modules declared at project level and at configuration level are both matched against
     * the combined module references of that build configuration and of the project.
     */
    public static void associateExistingEntriesWithModules(IProjectHandle project,
            MProject mproject, MProjectResourceTree resourceTree) {
        // prepare project and configuration references and related resource tree
        List<IModuleReference> projectModuleRefs
        = (List<IModuleReference>)project.getProperty("referencedModules");
        for (MConfiguration config: mproject.getConfigurations()) {
            IBuildConfiguration buildConf = project.findBuildConfiguration(config.getName());
            if (buildConf == null) {
                continue;
            }
            List<IModuleReference> configVisibleModuleRefs
            = new ArrayList<>((List<IModuleReference>)buildConf.getProperty("referencedModules"));
            // A copy of the build configuration's list gets the project-level modules appended,
            // leaving the property unchanged.
            configVisibleModuleRefs.addAll(projectModuleRefs);
            // This tree is expected to come from createProjectResourceTree, which keys trees by
            // the same configuration names.
            MProjectReference cfgTree = resourceTree.getConfigurations().get(config.getName());
            // The lookup is built per build configuration, so source paths resolve with that
            // configuration's variables.
            IVariableLookup variableLookup = ProjectModelUtils.createVariableLookup(buildConf);
            associateExistingEntriesWithModules(variableLookup, cfgTree, mproject.getModules(),
                    configVisibleModuleRefs);
            associateExistingEntriesWithModules(variableLookup, cfgTree, config.getModules(),
                    configVisibleModuleRefs);
        }
    }

    /**
     * Each model module is matched by id to a module reference, and modules without one are
     * skipped. Every builtin source path is substituted, then looked up in the tree; found
     * references receive the providing module, and the builtin flag is only ever set to true,
     * never cleared.
     */
    private static void associateExistingEntriesWithModules(IVariableLookup variableLookup, MProjectReference ref,
            EList<MModule> modules, List<IModuleReference> modRefs) {
        for (MModule module: modules) {
            IModuleReference modRef = getReferenceForModule(modRefs, module);
            if (modRef == null) {
                continue;
            }
            for (String path: modRef.getBuiltinSources()) {
                MReference pathRef = ProjectModelUtils.findReference(ref, new Path(substEngine.substitute(path, variableLookup)));
                if (pathRef != null) {
                    pathRef.setProvidingModule(module);
                    if (module.isBuiltin()) {
                        pathRef.setBuiltin(true);
                    }
                }
            }
        }
    }

    public static IProjectModel convertRawToUserProject(IProjectModel project, IProjectHandle handle) {
        //     1. remove all builtin build settings
        //     2. for each configuration, drop the builtin excludes of the referenced modules
        //        and delete file entries matching their builtin sources
        //     3. do the same on project level, deleting the builtin sources of all
        //        referenced modules; folder entries emptied by the deletion are pruned
        //     4. convert project into user project model
        MProject mproject = project.getModel().copy();
        // step 1
        new ProjectModelSwitch<Object>() {
            // For a settings site, builtin entries are removed from each of its five setting
            // lists. Returning non-null means defaultCase is not reached for it, so this switch
            // does not walk the site's contents.
            public Object caseMSettingsSite(MSettingsSite object) {
                removeBuiltins(object.getIncludePaths());
                removeBuiltins(object.getLibraryFiles());
                removeBuiltins(object.getLibraryPaths());
                removeBuiltins(object.getMacroDefinitions());
                removeBuiltins(object.getToolOptions());
                return this;
            }
            // Any other object is walked through its direct contents, so the switch descends the
            // containment tree until it meets settings sites.
            public Object defaultCase(EObject object) {
                for (Object obj: object.eContents()) {
                    doSwitch((EObject) obj);
                }
                return this;
            }
            // Iterator.remove lets entries be dropped during iteration without a
            // ConcurrentModificationException.
            protected void removeBuiltins(EList<? extends MBuildSetting> list) {
                for (Iterator<? extends MBuildSetting> iterator = list.iterator(); iterator.hasNext();) {
                    MBuildSetting setting = iterator.next();
                    if (setting.isBuiltin()) {
                        iterator.remove();
                    }
                }
            }
        }.doSwitch(mproject);
        // step 2
        Set<IModuleReference> allModuleRefs = gatherExistingModuleReferences(handle);
        List<IModuleReference> existingProjectModules
        = (List<IModuleReference>)handle.getProperty("referencedModules");
        for (MConfiguration config: mproject.getConfigurations()) {
            IBuildConfiguration bconf = handle.findBuildConfiguration(config.getName());
            if (bconf == null) {
                continue;
            }
            // A copy is used so that appending the configuration's modules leaves the project
            // property unchanged.
            List<IModuleReference> configModuleRefs = new ArrayList<>(existingProjectModules);
            configModuleRefs.addAll(
                    (List<IModuleReference>)bconf.getProperty("referencedModules"));
            // Excludes are removed only where they equal a module's builtin exclude string
            // exactly.
            removeBuiltinExcludes(config, configModuleRefs);
            IVariableLookup variableLookup = ProjectModelUtils.createVariableLookup(bconf);
            for (IModuleReference modRef: configModuleRefs) {
                if (modRef.getBuiltinSources().size() > 0) {
                    // Deletion starts at the model root with an empty path, so builtin sources are
                    // compared with root-relative paths. Modules with no builtin sources are
                    // skipped.
                    recursivelyDeleteModuleSources(variableLookup, mproject, "", modRef.getBuiltinSources(), mproject);
                }
            }
        }
        // step 3
        removeBuiltinExcludes(mproject, existingProjectModules);
        // The project-level pass resolves variables from the handle rather than from any build
        // configuration.
        IVariableLookup variableLookup = ProjectModelUtils.createVariableLookup(handle);
        // allModuleRefs also holds every configuration's modules, so at project level the sources
        // of all referenced modules are deleted.
        for (IModuleReference modRef: allModuleRefs) {
            recursivelyDeleteModuleSources(variableLookup, mproject, "", modRef.getBuiltinSources(), mproject);
        }
        // step 4
        return IProjectModelEngineFactory.INSTANCE.createUserProjectModel(mproject, project);
    }

    /**
     * Union of the project's and every build configuration's referenced modules; the HashSet drops
     * references that are equal.
     */
    public static Set<IModuleReference> gatherExistingModuleReferences(IProjectHandle handle) {
        Set<IModuleReference> existingModuleReferences
        = new HashSet<IModuleReference>();
        List<IModuleReference> existingProjectModules
        = (List<IModuleReference>)handle.getProperty("referencedModules");
        existingModuleReferences.addAll(existingProjectModules);
        for (IBuildConfiguration bconf: handle.getBuildConfigurations()) {
            List<IModuleReference> existConfModules
            = (List<IModuleReference>)bconf.getProperty("referencedModules");
            existingModuleReferences.addAll(existConfModules);
        }
        return existingModuleReferences;
    }

    /**
     * Paths absent from the list are ignored, since remove by object just returns false.
     */
    private static void removeBuiltinExcludes(MConfigSettings config, Collection<IModuleReference> modProp) {
        for (IModuleReference modRef: modProp) {
            for (String exclPath: modRef.getBuiltinExcludes()) {
                config.getExcludedPaths().remove(exclPath);
            }
        }
    }

    // Folders that only become empty through this deletion are removed as well.
    private static void recursivelyDeleteModuleSources(IVariableLookup variableLookup, MFolderEntry folder,
            String path, Collection<String> builtin, MProject project) {
        // Subfolders are handled first and depth-first, so a folder's files are already deleted
        // when its emptiness is checked.
        List<MFolderEntry> deleteFolders = new ArrayList<MFolderEntry>();
        for (MFolderEntry fold: folder.getFolders()) {
            // Emptiness is recorded before recursion so only folders emptied by this pass are
            // removed. Example: "gen" holding only builtin "gen/x.c" loses the file and is
            // removed, while an already empty "out" stays.
            boolean hadContent = !fold.getFolders().isEmpty() || !fold.getFiles().isEmpty();
            // The path grows with a trailing "/" and is substituted at each level; from "" a
            // folder "src" gives "src/", and its file "a.c" is then compared as "src/a.c".
            String newPath = substEngine.substitute(path + fold.getName() + "/", variableLookup);
            recursivelyDeleteModuleSources(variableLookup, fold, newPath, builtin, project);
            if (hadContent && fold.getFolders().isEmpty() && fold.getFiles().isEmpty()) {
                deleteFolders.add(fold);
            }
        }
        // Removal is deferred until after the loop so the list is not changed while it is being
        // iterated.
        folder.getFolders().removeAll(deleteFolders);
        List<MFileEntry> deleteFiles = new ArrayList<MFileEntry>();
        for (MFileEntry file: folder.getFiles()) {
            String filePath = substEngine.substitute(path + file.getName(), variableLookup);
            // The built path is compared by exact string equality with the builtin list, and the
            // list entries themselves are not substituted here.
            if (builtin.contains(filePath)) {
                deleteFiles.add(file);
            }
        }
        folder.getFiles().removeAll(deleteFiles);
    }

    /**
     * Returns the first reference whose id equals the module's id, or null when none matches.
     */
    private static IModuleReference getReferenceForModule(List<IModuleReference> refs, MModule module) {
        for (IModuleReference ref: refs) {
            if (module.getId().equals(ref.getId())) {
                return ref;
            }
        }
        return null;
    }
}
