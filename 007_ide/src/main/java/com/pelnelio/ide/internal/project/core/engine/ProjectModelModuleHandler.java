package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.MProjectCanonicalizer;
import com.pelnelio.ide.internal.api.project.core.StockTemplateVariableProvider;
import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectFileContentVisitor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelModuleUtils;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MExclusion;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileReference;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderReference;
import com.pelnelio.ide.internal.api.project.core.model.MInclusion;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectReference;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelResourceFactoryImpl;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelSwitch;
import com.pelnelio.ide.internal.api.project.core.modules.IModule;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;
import com.pelnelio.ide.internal.api.variables.core.ChainedVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Enables the inclusion of project modules into a clientModel being built in-memory.
 * 
 */
public class ProjectModelModuleHandler {
	
    /**
     * When true, mergeModules ends by printing the expanded project, the resource trees and the
     * collected statuses to standard output.
     */
    private static boolean DEBUG = false;

    /**
     * Source model whose project-level and configuration-level module lists drive the merge;
     * module ids and entry names are resolved through its variable lookup, and apply copies its
     * model into expanded.
     */
    private IProjectModel userModel;

    /**
     * Provided to help determine 'deleted' modules, relative to {@link #userModel}
     */
    private IProjectModel rawModel;

    /**
     * Working copy built by apply; modules add folders and files here, and its module lists are
     * emptied once buildModuleToConfigMap has read them. Null until apply runs.
     */
    private MProject expanded;

    /**
     * Taken from the project manager in the constructor; when it is null, mergeModules records an
     * error and returns the user model without merging.
     */
    private IModuleManager modMgr;

    private IProjectDescriptor projDesc;
    /**
     * Compatibility evaluator bound to the user model; applyCustomizations uses it to skip
     * incompatible customizations, and mergeResourceReferences uses it for per-configuration
     * acceptance.
     */
    private ProjectModelCompatibility compat;

    /**
     * Map from distinct module key to a set of project-relative paths of builtin resources provided by that module.
     */
    private Map<String, Set<String>> builtinSourcesMap = new HashMap<String, Set<String>>();

    /**
     * Associates a set of exclusions with each module.
     */
    // Map from distinct modules to a set of builtin exclusions provided by that module
    private Map<String, Set<String>> builtinExcludesMap = new HashMap<String, Set<String>>();

    /**
     * Cache of absolute project paths per entry, filled by getProjectPath; apply does not clear
     * it.
     */
    private Map<Object, IPath> entryPaths = new HashMap<Object, IPath>();
    /**
     * Each build configuration descriptor paired with the configuration of the same name in
     * expanded; descriptors without such a configuration are left out and so receive no modules.
     */
    private Map<IBuildConfigurationDescriptor, MConfiguration> configMap = new HashMap<IBuildConfigurationDescriptor, MConfiguration>();

    /**
     * Collects errors and removal notices; apply never resets it, so statuses accumulate across
     * runs of the same handler.
     */
    private MultiStatus multiStatus = new MultiStatus(Activator.ID, 0, "Problems applying modules", null);
    // map keyed by a "distinct module identifier" to controlling descriptor and MModule
    private Map<String, Pair<IDescriptor, MModule>> visitedModules = new HashMap<String, Pair<IDescriptor, MModule>>();

    // Resource tree for project
    private MProjectResourceTree origRsrcTree;
    /**
     * Resource tree modified by modules; {@link #origRsrcTree} holds its initial copy.
     */
    private MProjectResourceTree rsrcTree;
    /**
     * Build configurations whose resource tree has been changed
     */
    private Set<IBuildConfigurationDescriptor> dirtyRsrcTreeConfigs = new HashSet<IBuildConfigurationDescriptor>();

    /**
     * Client project models keyed by module id
     */
    private Map<String, IProjectModel> fetchedModuleModels = new HashMap<String, IProjectModel>();

    /**
     * Only looks up the module manager and binds compatibility checks to userModel; nothing is
     * merged until apply is called.
     */
    public ProjectModelModuleHandler(IProjectModel userModel, IProjectModel rawModel, IProjectDescriptor projDesc) {
    	
    	this.modMgr = projDesc.getProjectManager().getTypedAdapter(IModuleManager.class);
        this.userModel = userModel;
        this.rawModel = rawModel;
        this.projDesc = projDesc;
        this.compat = new ProjectModelCompatibility(userModel);
    }

    /**
     * Causes modules defined in top-level project, or inside configurations, to be added into their respective level.
     * Updates the {@link #expanded} project accordingly.
     *
     * @return This project's merged clientModel
     */
    protected MProject mergeModules() {
    	// Without a module manager no module can be fetched, so the user's own model is returned
    	// rather than the copy in expanded.
    	if (this.modMgr == null) {
            this.multiStatus.add(Activator.reporter.newErrorStatus("no module manager found from " + this.projDesc, null));
            return userModel.getModel();
    	}
        
        // The dirty set is recomputed from scratch on each run.
        dirtyRsrcTreeConfigs.clear();
        
    	// Initialize configMap
        for (IBuildConfigurationDescriptor buildConf : this.projDesc.getBuildConfigurationDescriptors()) {
            // Configurations are matched by name. The map must be filled before applyModules runs,
            // because applyModules iterates it to place modules and mergeModuleSources takes its
            // first key.
            MConfiguration config = this.expanded.findConfigurationByName(buildConf.getName());
            if (config != null) {
                this.configMap.put(buildConf, config);
            }
        }
        
        // Operates on expanded and rsrcTree members
        boolean changed;
        // Repeats until a pass neither merges a new module nor excludes another module file. The
        // loop ends because visitedModules blocks re-merging a descriptor/module pair and
        // cleanModuleSources only ever turns exclusions on. When any module was merged, at least a
        // second pass runs to confirm that nothing else changed.
        do {
            changed = applyModules();
        } while (changed);
        
        // Runs after the loop, so only exclusions that are final for every configuration decide
        // which module-provided entries are dropped.
        eliminateFullyExcludedFiles(this.expanded);
        
        // Rewrites each configuration's excluded-path list from its resource tree now that all
        // module exclusions are settled.
        for (Map.Entry<IBuildConfigurationDescriptor, MConfiguration> ent : configMap.entrySet()) {
            updateResourceExclusions(ent.getValue(), rsrcTree.getConfigurations().get(ent.getValue().getName()));
        }
        
        for (Map.Entry<IBuildConfigurationDescriptor, MConfiguration> ent : this.configMap.entrySet()) {
            MProjectReference newRsrcTree = this.rsrcTree.getConfigurations().get(ent.getKey().getName());
            MProjectReference oldRsrcTree = this.origRsrcTree.getConfigurations().get(ent.getKey().getName());
            // A configuration counts as dirty when its tree differs structurally, by
            // EcoreUtil.equals, from the snapshot taken in apply.
            if (!EcoreUtil.equals(oldRsrcTree, newRsrcTree)) {
                this.dirtyRsrcTreeConfigs.add(ent.getKey());
            }
        }
        if (DEBUG) {
            try {
                dumpExpandedProject();
                for (IBuildConfigurationDescriptor conf : this.dirtyRsrcTreeConfigs) {
                    System.out.println("*** modified " + conf.getName());
                }
            } catch (IOException e) {
            }
        }
        return this.expanded;
    }

    /**
     * Builds a reference for every module merged under the descriptor whose id equals pbDesc's id.
     * The builtin source and exclude paths recorded for that descriptor/module key are added to
     * the reference's own sets. The project descriptor yields the project-level merges and a
     * configuration descriptor yields that configuration's merges; a descriptor with no merges
     * gives an empty list.
     */
    public <T extends IDescriptor> Collection<IModuleReference> getVisitedModules(IDescriptor pbDesc) {
    	List<IModuleReference> modules = new ArrayList<IModuleReference>(1);
    	if (this.visitedModules != null) {
            for (Map.Entry<String, Pair<IDescriptor, MModule>> ent : this.visitedModules.entrySet()) {
            	// Matching is by descriptor id, not by object identity.
            	if (pbDesc.getId().equals(ent.getValue().first.getId())) {
            		MModule module = ent.getValue().second;
            		String moduleKey = getModuleKey(pbDesc, module);
            		IModuleReference modRef = new ModuleReference(module);
	            	Set<String> builtins = this.builtinSourcesMap.get(moduleKey);
	            	if (builtins != null) {
	            		modRef.getBuiltinSources().addAll(builtins);
	            	}
	            	Set<String> excludes = this.builtinExcludesMap.get(moduleKey);
	            	if (excludes != null) {
	            		modRef.getBuiltinExcludes().addAll(excludes);
	            	}
	            	modules.add(modRef);
            	}
            }
        }
    	return modules;
    }

    /**
     * Holds statuses from every apply call on this handler, plus the error recorded when no module
     * manager exists.
     */
    public MultiStatus getStatus() {
        return this.multiStatus;
    }

    /**
     * Lists the configurations whose resource tree changed in the last mergeModules; the order
     * comes from a HashSet and is not fixed.
     */
    public IBuildConfigurationDescriptor[] getResourceAffectedConfigs() {
        return this.dirtyRsrcTreeConfigs.toArray(new IBuildConfigurationDescriptor[this.dirtyRsrcTreeConfigs.size()]);
    }

    /**
     * Walks the tree depth-first and removes entries that modules supplied (builtin) and that no
     * configuration uses. Children are handled before the folder itself, so a folder emptied by
     * removals can go in the same pass. Entries that are not builtin are never removed here.
     */
    private void eliminateFullyExcludedFiles(MEntry ent) {
        if (ent instanceof MFolderEntry) {
            MFolderEntry folderEntry = (MFolderEntry) ent;
            // Iterating over array snapshots is needed because the recursive calls remove entries
            // from these same lists.
            for (MFolderEntry folder : folderEntry.getFolders().toArray(new MFolderEntry[folderEntry.getFolders().size()])) {
                eliminateFullyExcludedFiles(folder);
            }
            for (MFileEntry file : folderEntry.getFiles().toArray(new MFileEntry[folderEntry.getFiles().size()])) {
                eliminateFullyExcludedFiles(file);
            }
            // A builtin folder is removed when nothing is left in it or every configuration
            // excludes it. For example, a module folder whose two files were both removed just
            // above is now empty and is dropped too.
            if (ent.isBuiltin() && ((folderEntry.getFolders().isEmpty() && folderEntry.getFiles().isEmpty())
                    || isExcludedInAll(ent))) {
                this.multiStatus.add(Activator.reporter.newInfoStatus(
                        "Removing module-provided folder: " + ProjectModelUtils.getProjectPathFor(ent), null));
                ((MFolderEntry) ent.eContainer()).getFolders().remove(ent);
            }
        } else if (isExcludedInAll(ent) && ent.isBuiltin()) {
            this.multiStatus.add(Activator.reporter.newInfoStatus(
                    "Removing module-provided file: " + ProjectModelUtils.getProjectPathFor(ent), null));
            ((MFolderEntry) ent.eContainer()).getFiles().remove(ent);
        }
    }

    /**
     * True only when every configuration tree holds an excluded reference for the entry; a
     * configuration lacking a reference counts as using the entry. With no configurations at all
     * the result is true.
     */
    private boolean isExcludedInAll(MEntry entry) {
        for (Map.Entry<String, MProjectReference> ent : this.rsrcTree.getConfigurations().entrySet()) {
            MReference ref = ent.getValue().getEntryToReferenceMap().get(entry);
            if (ref == null || !ref.isExcluded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the configuration's excluded paths from its resource tree. A previous exclusion
     * survives only when the tree has no reference at that path, such as paths that
     * updateRemovedModules excluded and then pruned from the tree. A path that does have a
     * reference is now governed by that reference's flag alone.
     */
    private void updateResourceExclusions(MConfiguration conf, MProjectReference ref) {
        List<String> newExcls = new ArrayList<String>(1);
        updateResourceExclusions(newExcls, ref, Path.EMPTY);
        for (String prevExcl : conf.getExcludedPaths()) {
            if (!newExcls.contains(prevExcl)) {
                IPath prevExclPath = new Path(prevExcl);
                MReference prevRef = ProjectModelUtils.findReference(ref, prevExclPath);
                if (prevRef == null) {
                    newExcls.add(prevExcl);
                }
            }
        }
        conf.getExcludedPaths().clear();
        conf.getExcludedPaths().addAll(newExcls);
    }

    /**
     * Collects excluded paths below topRef as project-relative portable strings such as src/a.c.
     * Subfolders are processed first, then files. A folder whose whole tree is excluded then
     * collapses everything gathered below it into its own path; for example, excluded files
     * src/a.c and src/b.c under an excluded tree src leave just src.
     */
    private void updateResourceExclusions(List<String> newExcls, MFolderReference topRef, IPath path) {
        for (MFolderReference ref : topRef.getFolders()) {
            updateResourceExclusions(newExcls, ref, path.append(ref.getRef().getName()));
        }
        for (MFileReference ref : topRef.getFiles()) {
            if (ref.isExcluded()) {
                newExcls.add(path.append(ref.getRef().getName()).toPortableString());
            }
        }
        // The project root itself is never listed as an excluded path.
        if (!(topRef instanceof MProjectReference)) {
            if (topRef.isExcludedTree()) {
                // Each module's builtin exclude set is collapsed the same way, so
                // getVisitedModules reports the folder instead of its individual files.
                fixUpBuiltinExcludes(path);
                fixUpExcludes(newExcls, path);
                newExcls.add(path.toPortableString());
            }
        }
    }

    /**
     * Applies the folder collapse to every module's builtin exclude set, for every descriptor; a
     * set with nothing at or under path is left untouched.
     */
    private void fixUpBuiltinExcludes(IPath path) {
        for (Set<String> excludes : this.builtinExcludesMap.values()) {
            if (fixUpExcludes(excludes, path)) {
                excludes.add(path.toString());
            }
        }
    }

    /**
     * Removes every entry at or under path and reports whether any was removed. IPath.isPrefixOf
     * compares whole segments, so src matches src/a.c but not srcx/a.c.
     */
    private boolean fixUpExcludes(Collection<String> excludes, IPath path) {
        boolean addToExcludes = false;
        for (Iterator<String> iter = excludes.iterator(); iter.hasNext();) {
            IPath exclude = new Path(iter.next());
            if (path.isPrefixOf(exclude)) {
                iter.remove(); // has been redundantly excluded due to parent being excluded
                addToExcludes = true;
            }
        }
        return addToExcludes;
    }

    /**
     * Debug output only: serializes expanded through a project-model resource created for a fixed
     * file URI, then prints each configuration's reference tree and the accumulated status
     * messages. A failed save is ignored and the remaining sections are still printed.
     */
    private void dumpExpandedProject() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Resource rsrc = new ProjectModelResourceFactoryImpl().createResource(URI.createFileURI("test.m"));
        rsrc.getContents().add(this.expanded);
        StringBuilder sb = new StringBuilder();
        try {
            rsrc.save(bos, null);
            sb.append(bos.toString());
        } catch (IOException e) {
        }
        sb.append("\nResource trees:\n");
        for (Map.Entry<String, MProjectReference> ent : this.rsrcTree.getConfigurations().entrySet()) {
            sb.append("\n\tConfig ").append(ent.getKey()).append(":\n");
            sb.append(ent.getValue());
        }
        sb.append("\n---------------\n");
        for (IStatus status : this.multiStatus.getChildren()) {
            sb.append(status.getMessage()).append('\n');
        }
        sb.append("\n---------------\n");
        System.out.println(sb);
    }

    /**
     * One pass of module placement. Each module/descriptor pair from buildModuleToConfigMap is
     * merged at project level and then into every configuration that lists it; finally, module
     * files are excluded from configurations that do not use the module. Returns true if any merge
     * happened or any new exclusion was set.
     */
    protected boolean applyModules() {
        boolean changed = false;
        Map<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>> moduleConfigMap = buildModuleToConfigMap();
        for (Map.Entry<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>> mcmEnt : moduleConfigMap.entrySet()) {
            Pair<String, MModule> minfo = mcmEnt.getKey();
            // Helper expects both project and configuration defined modules
            changed |= applyModuleToProject(minfo.first, minfo.second);
            // The project-level merge gives every configuration tree references to the module's
            // files. This loop then merges the module, with its settings and per-configuration
            // exclusions, into only the configurations that list it.
            for (IBuildConfigurationDescriptor buildConf : mcmEnt.getValue()) {
                changed |= applyModuleToConfig(buildConf, minfo.first, minfo.second, true);
            }
        }
        // Groups entries by resolved module id, so a module listed at project level and by several
        // configurations is judged once against the union of those configurations.
        Map<String, Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>> modIdConfigMap = collapseModuleMap(
                moduleConfigMap);
        changed = cleanModuleSources(changed, modIdConfigMap);
        return changed;
    }

    /**
     * For modules not used by given configuration, make sure they are excluded as well
     */
    private boolean cleanModuleSources(boolean changed,
            Map<String, Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>> modIdConfigMap) {
        // For each configuration outside a module's set of users, every file the module
        // contributed to any using configuration is marked excluded in that configuration's tree.
        // For example, a module listed only by Debug is still merged at project level into
        // Release's tree, and the files recorded under Debug's key are then excluded in Release.
        for (IBuildConfigurationDescriptor buildConf : this.projDesc.getBuildConfigurationDescriptors()) {
            for (Map.Entry<String, Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>> mcmEnt : modIdConfigMap.entrySet()) {
                String moduleId = mcmEnt.getKey();
                Set<IBuildConfigurationDescriptor> buildConfigs = mcmEnt.getValue().second;
                if (buildConfigs.contains(buildConf)) {
                    continue;
                }
                for (IBuildConfigurationDescriptor usedConf : buildConfigs) {
                    // Builtin sources are looked up only under configuration keys; the
                    // project-level key is not consulted here.
                    String moduleKey = getModuleKey(usedConf, moduleId);
                    Set<String> builtInSources = this.builtinSourcesMap.get(moduleKey);
                    if (builtInSources == null) {
                        continue;
                    }
                    changed |= excludeModuleFromConfig(this.rsrcTree.getConfigurations().get(buildConf.getName()),
                            new HashSet<String>(builtInSources));
                }
            }
        }
        return changed;
    }

    /**
     * Groups the pair-keyed map by module id, uniting the MModule instances and their
     * configuration sets; occurrences with the same id from the project and from configurations
     * end up in one group.
     */
    private Map<String, Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>> collapseModuleMap(
            Map<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>> moduleConfigMap) {
        Map<String, Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>> modIdConfigMap = new HashMap<String, Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>>();
        for (Map.Entry<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>> mcmEnt : moduleConfigMap.entrySet()) {
            String moduleId = mcmEnt.getKey().first;
            MModule module = mcmEnt.getKey().second;
            Set<IBuildConfigurationDescriptor> buildConfigs = mcmEnt.getValue();
            Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>> modConfigs = modIdConfigMap.get(moduleId);
            if (modConfigs == null) {
                modConfigs = new Pair<Set<MModule>, Set<IBuildConfigurationDescriptor>>(new HashSet<MModule>(),
                        new HashSet<IBuildConfigurationDescriptor>());
                modIdConfigMap.put(moduleId, modConfigs);
            }
            modConfigs.first.add(module);
            modConfigs.second.addAll(buildConfigs);
        }
        return modIdConfigMap;
    }

    /**
     * Maps each module occurrence, keyed by resolved id and MModule, to the configurations that
     * use it. Project-level modules start with every configuration in configMap.
     * Configuration-level modules are read from the user model's configuration of the same name,
     * and each adds that configuration. A LinkedHashMap keeps insertion order, so project-level
     * modules come first.
     */
    protected Map<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>> buildModuleToConfigMap() {
        Map<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>> moduleConfigMap = new LinkedHashMap<Pair<String, MModule>, Set<IBuildConfigurationDescriptor>>();

        for (MModule module : this.userModel.getModel().getModules()) {
            // Ids may contain variables, so the resolved id is what identifies the module for
            // fetching and grouping.
            String moduleId = this.userModel.resolveString(module.getId());
            Set<IBuildConfigurationDescriptor> cfgs = new LinkedHashSet<IBuildConfigurationDescriptor>(
                    this.configMap.keySet());
            moduleConfigMap.put(new Pair<String, MModule>(moduleId, module), cfgs);
        }

        // now collect the list of modules per configurations

        // Main model purposefully cleared because everything is now in
        // configurations
        this.expanded.getModules().clear();
        // Module lists are read from the user model because the copies in expanded are cleared, at
        // project level above and per configuration here; later passes therefore still find every
        // module.
        for (Map.Entry<IBuildConfigurationDescriptor, MConfiguration> ent : this.configMap.entrySet()) {
            MConfiguration config = ent.getValue();
            MConfiguration origConfig = this.userModel.getModel().findConfigurationByName(config.getName());
            for (MModule module : origConfig.getModules()) {
                String moduleId = this.userModel.resolveString(module.getId());
                Pair<String, MModule> key = new Pair<String, MModule>(moduleId, module);
                Set<IBuildConfigurationDescriptor> confs = moduleConfigMap.get(key);
                // A configuration-level module not already keyed from the project level gets its
                // own set, holding only the configurations that list it.
                if (confs == null) {
                    confs = new HashSet<IBuildConfigurationDescriptor>();
                    moduleConfigMap.put(key, confs);
                }
                confs.add(ent.getKey());
            }
            config.getModules().clear();
        }

        return moduleConfigMap;
    }

    /**
     * Merges the module's files into expanded once per project/module key. The key is recorded
     * before fetching, so a module whose fetch fails is not retried for this key and does not
     * count as a change.
     */
    protected boolean applyModuleToProject(String moduleId, MModule mmodule) {
		String key = getModuleKey(this.projDesc, mmodule);
		if (this.visitedModules.containsKey(key)) {
			return false;
		}
        this.visitedModules.put(key, new Pair<IDescriptor, MModule>(this.projDesc, mmodule));

    	// Get the module to merge into the project
        IProjectModel clientModel = getModuleForMerging(moduleId); 
        if (clientModel == null) {
			return false;
		}

    	// Merge into project
        mergeProject(mmodule, clientModel);
    	
    	return true;
	}

    /**
     * Per-configuration merge, guarded by the configuration/module key in the same way as the
     * project-level merge. It records the module's files under this configuration's key, then
     * either excludes them all (moduleInConfig false) or sets each file's exclusion from
     * customizations and compatibility. Finally it merges the module's project settings and those
     * of a matching stock configuration into this configuration.
     */
    protected boolean applyModuleToConfig(IBuildConfigurationDescriptor bconf, String moduleId, MModule mmodule,
			boolean moduleInConfig) {
		String key = getModuleKey(bconf, mmodule);
		if (this.visitedModules.containsKey(key)) {
			return false;
		}
        this.visitedModules.put(key, new Pair<IDescriptor, MModule>(bconf, mmodule));

    	// Get the module to merge into the configuration
        IProjectModel clientModel = getModuleForMerging(moduleId); 
        if (clientModel == null) {
			return false;
		}
        
        // Merge into configuration
        String moduleKey = getModuleKey(bconf, mmodule);
        Set<String> builtinSources = this.builtinSourcesMap.get(moduleKey);
        if (builtinSources == null) {
        	builtinSources = new LinkedHashSet<String>();
        	this.builtinSourcesMap.put(moduleKey, builtinSources);
        }
        Set<String> builtinExcludes = this.builtinExcludesMap.get(moduleKey);
        if (builtinExcludes == null) {
        	builtinExcludes = new LinkedHashSet<String>();
        	this.builtinExcludesMap.put(moduleKey, builtinExcludes);
        }
        
        // Runs the content visitor again with this configuration's variables, so the module's file
        // paths land in this configuration's builtin set.
        mergeModuleSources(bconf, clientModel, mmodule, builtinSources, builtinExcludes);
    	MProjectReference projRef = this.rsrcTree.getConfigurations().get(bconf.getName());
		if (!moduleInConfig) {
			for (String path : builtinSources) {
				MReference ref = ProjectModelUtils.findReference(projRef, new Path(path));
				// Every recorded source had references created by ensureResourceReferences during
				// the visit, so the lookup is expected to succeed.
				assert ref != null;
				ref.setExcluded(true);
			}
		} else {
			// Walks all of expanded but changes only the files in this module's builtin set for
			// this configuration.
			mergeResourceReferences(bconf, mmodule, builtinSources, this.expanded, projRef, projRef.getEntryToReferenceMap());
		}
    	
    	// The module's project settings are merged first and a matching stock configuration's
    	// settings second.
    	mergeConfig(bconf, clientModel.getModel());
        // merge config from associated stock config
        MConfiguration clientConf = findMatchingStockConfig(clientModel.getModel(), bconf);
        if (clientConf != null) {
            mergeConfig(bconf, clientConf);
        }
    	
    	return true;
	}

    /**
     * Marks each given path excluded in one configuration tree and reports whether any reference
     * was not already excluded; this result keeps mergeModules looping only while exclusions still
     * change.
     */
    protected boolean excludeModuleFromConfig(MProjectReference projRef, Set<String> allModuleSources) {
        boolean changed = false;
        for (String path : allModuleSources) {
            MReference ref = ProjectModelUtils.findReference(projRef, new Path(path));
            assert ref != null;
            if (!ref.isExcluded()) {
                ref.setExcluded(true); // exclude unused module sources
                changed = true;
            }
        }
        return changed;
	}

	/**
	 * Returns the cached client model for a resolved id, or fetches and prepares it on first use.
	 * Failed fetches are not cached, so another descriptor asking for the same id tries again and
	 * may add another status. Models preloaded by loadProjectDefinedModules come straight from the
	 * cache without preparation.
	 */
	private IProjectModel getModuleForMerging(String moduleId) {
		IProjectModel clientModel;
        if (!this.fetchedModuleModels.containsKey(moduleId)) {
        	// Get the module project
            clientModel = fetchModule(moduleId);
            if (clientModel == null) {
                return null;
            }
            
        	// Clean up the module
            updateModuleForMerge(clientModel);
            
            this.fetchedModuleModels.put(moduleId, clientModel);
        } else {
            clientModel = this.fetchedModuleModels.get(moduleId);
        }
		return clientModel;
	}

	private String getModuleKey(IDescriptor desc, MModule mmodule) {
		return getModuleKey(desc, mmodule.getId());
	}

	/**
	 * Keys take the form descriptor id, colon, module id; for example, a configuration with id
	 * cfg1 and module uart gives cfg1:uart. The descriptor id separates the project-level sets
	 * from each configuration's sets.
	 */
	private String getModuleKey(IDescriptor desc, String moduleId) {
		return desc.getId() + ":" + moduleId;
	}

    /**
     * Prepares a freshly fetched module model. It canonicalizes the project and each
     * configuration, then marks every selectable in the model as builtin so anything copied from
     * it is recognized as module-provided. Last, it pushes project settings down into the model's
     * configurations so they can be merged per configuration.
     */
    private void updateModuleForMerge(final IProjectModel clientModel) {

        MProjectCanonicalizer canon = new MProjectCanonicalizer(clientModel, this.projDesc, false);

        // Canonicalize project
        canon.doSwitch(clientModel.getModel());

        // Canonicalize configurations
        for (MConfiguration conf : clientModel.getModel().getConfigurations()) {
            canon.doSwitch(conf);
        }

        // Mark selectables as 'builtin'
        new ProjectModelSwitch<Object>() {

            // Recurses into contained objects. Because caseMSelectable returns null, the generated
            // switch falls through to defaultCase for selectables too, so their children are
            // marked as well.
            @Override
            public Object defaultCase(EObject object) {
                for (EObject obj : object.eContents()) {
                    doSwitch(obj);
                }
                return this;
            }

            @Override
            public Object caseMSelectable(MSelectable sel) {
                sel.setBuiltin(true);
                return null;
            }

        }.doSwitch(clientModel.getModel());

        // Propagate project settings into configurations
        ProjectModelUtils.propagateSettingsIntoConfigurations(clientModel.getModel());
	}

	protected IProjectModel fetchModule(String moduleId) {

        IProjectModel clientModel;
        
	    IModule module;
    	try {
			module = this.modMgr.getCompatible(moduleId);
    		// Assigning null here gives clientModel a definite value, so the return below compiles
    		// even when createClientProjectModel throws; in that case null is returned and the
    		// status is recorded.
    		clientModel = null;
		} catch (CoreException e) {
		    this.multiStatus.add(e.getStatus());
			return null;
		}

        try {
            // The module's model is built against the user model's variables.
            clientModel = module.createClientProjectModel(this.userModel.getVariableLookup());
        } catch (CoreException e) {
            this.multiStatus.add(e.getStatus());
        }

        return clientModel;
	}

    /**
     * Project-level merge: records the module's files under the project/module key and copies them
     * into expanded with no build configuration, so every configuration tree receives unexcluded
     * references to them.
     */
    protected void mergeProject(MModule mmodule, IProjectModel clientModel) {
		// Project-level sets are stored under a key qualified by the project descriptor.
		String moduleKey = getModuleKey(this.projDesc, mmodule);

		Set<String> builtinSources = this.builtinSourcesMap.get(moduleKey);
		if (builtinSources == null) {
			builtinSources = new LinkedHashSet<String>();
			this.builtinSourcesMap.put(moduleKey, builtinSources);
		}
        Set<String> builtinExcludes = this.builtinExcludesMap.get(moduleKey);
        if (builtinExcludes == null) {
        	builtinExcludes = new LinkedHashSet<String>();
        	this.builtinExcludesMap.put(moduleKey, builtinExcludes);
        }
        
        // A null configuration makes mergeModuleSources take its variable names from the first
        // configuration in configMap.
        mergeModuleSources(null, clientModel, mmodule, builtinSources, builtinExcludes);
	}

	/**
	 * Copies the client model's folders and files into expanded through a visitor over the client
	 * content. Each copied file is marked builtin, given references in every configuration tree
	 * and excluded from the configurations named by the compatibility check, and its final project
	 * path is added to builtinSources. A stack records, for each open folder, whether content
	 * below it is being skipped, so excluding a folder covers everything inside it.
	 */
	private void mergeModuleSources(final IBuildConfigurationDescriptor conf, IProjectModel clientModel, 
			final MModule mmodule, final Set<String> builtinSources, final Set<String> builtinExcludes) {

		java.net.URI modelContentRootURI = this.userModel.getContentRootURI();
	    java.net.URI clientModelContentRootURI = clientModel.getContentRootURI();

        // Set up a restricted variable provider shared for both the user model and
        // the client model that contain the configuration variables
        // This is designed to prevent original module model related variables
        // from taking effect
        MapVariableLookup confLookup = new MapVariableLookup();
        // When conf is null, configMap must hold at least one configuration, otherwise
        // iterator().next() throws.
        StockTemplateVariableProvider.INSTANCE.setBuildConfigVariables(conf != null ? conf : this.configMap.keySet().iterator().next(), confLookup.getNamesToValues());

        // Clear the values of all variables
        for (Iterator<?> iterator = confLookup.getNamesToValues().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Object> ent = (Map.Entry<String, Object>) iterator.next();
            ent.setValue(null);
        }

        // Set up the proper variable lookups
        IVariableLookup chainedLookup = new ChainedVariableLookup(confLookup, this.userModel.getVariableLookup());
        IVariableLookup clientChainedLookup = new ChainedVariableLookup(confLookup, clientModel.getVariableLookup());

        // configModel reads and writes expanded, while clientConfigModel only reads the module's
        // model. Each keeps its own content root, so content URIs resolve against the right
        // location.
        final IProjectModel configModel = new ProjectModel(this.expanded, chainedLookup);
        final IProjectModel clientConfigModel = new ProjectModel(clientModel.getModel(), clientChainedLookup);
        configModel.setContentRootURI(modelContentRootURI);
        clientConfigModel.setContentRootURI(clientModelContentRootURI);
        // Compatibility here is evaluated against expanded under the configuration variables, not
        // against userModel.
        final ProjectModelCompatibility configCompat = new ProjectModelCompatibility(configModel);

        // Suppress null warnings from the client model
        ((ProjectModel)clientConfigModel).setReportNullWarning(false);

        clientConfigModel.accept(new IProjectFileContentVisitor() {

            // One value per folder currently open in the walk; true means its content is skipped.
            // preVisit pushes whenever it returns true, and postVisit pops.
            final Stack<Boolean> excluding = new Stack<Boolean>();

            public boolean preVisit(MFolderEntry entry, File containerFile, IPath projectPath, MSelectable selector,
                    File contentFolder) {
            	String[] exclCfgs = null;
            	if (selector != null) {
					// Null means the selectable is incompatible and no existing entry needs it, so
					// the folder and its content are skipped.
					exclCfgs = determineIfExcluded(projDesc, selector, configCompat, projectPath, configModel);
					if (exclCfgs == null) {
	                    return false;
					}
            	}

                // Exclusion based on customization takes precedence over exclusion based on compatibility
            	ResourceInfo folderCustomization = applyCustomizations(mmodule, projectPath);
            	// A folder excluded by customization is still descended into, but with true on the
            	// stack, so none of its files are copied.
            	if (!folderCustomization.include) {
            		this.excluding.push(true);
            		return true;
            	}

            	// Content is copied only when no enclosing folder is being skipped.
            	boolean isIncluded = this.excluding.isEmpty() || !this.excluding.peek();

                if (isIncluded) {
                    // The folder is created at its customized path, which differs from its module
                    // path when an inclusion replacement matched.
                    MFolderEntry to = ProjectModelUtils.findOrCreateFolder(configModel, expanded,
                            folderCustomization.projectPath);
                    to.setBuiltin(true);
                    ensureResourceReferences(mmodule, to);
                    to.setKitCompatibility(entry.getKitCompatibility());
                    to.setPartCompatibility(entry.getPartCompatibility());
                    to.setSdkCompatibility(entry.getSdkCompatibility());
                    to.setToolchainCompatibility(entry.getToolchainCompatibility());
	                this.excluding.push(false);
                } else {
	    			this.excluding.push(true); // assume for files and folders of folder to be excluded if one is
                }
                return true;
            }

            public void visit(MFolderEntry container, File containerFile, IPath projectPath, MFileEntry entry,
                    MSelectable selector, File contentFile) {
            	String[] exclCfgs = null;
            	if (selector != null) {
					// Incompatible files with no existing counterpart are skipped; otherwise
					// exclCfgs names the configurations the file is excluded from.
					exclCfgs = determineIfExcluded(projDesc, selector, configCompat, projectPath, configModel);
					if (exclCfgs == null) {
	                    return;
					}
            	}

            	// Exclusion/inclusion based on customization takes precedence over
            	// exclusion based on compatibility
            	ResourceInfo fileCustomization = applyCustomizations(mmodule, projectPath);
            	boolean isIncluded = this.excluding.isEmpty() || !this.excluding.peek();
            	// The file is copied only if its own customization includes it and no enclosing
            	// folder is being skipped.
            	if (!(fileCustomization.include && isIncluded)) {
            		return;
            	}

            	MEntry toFileEntry;
                // There are three cases. A content entry keeps its URI and linked flag. A missing
                // model entry turns the on-disk file's URI into a content entry. A plain file
                // entry becomes a file entry in expanded.
                if (entry instanceof MFileContent) {
                    MFileContent fromContent = (MFileContent) entry;
                    MFileContent toContent = ProjectModelUtils.findOrCreateFileContent(configModel, expanded,
                            fileCustomization.projectPath, fromContent.getUri());
                    toContent.setLinked(fromContent.isLinked());
                    toFileEntry = toContent;
                }
                else if (entry == null) {
                    MFileContent toContent = ProjectModelUtils.findOrCreateFileContent(configModel, expanded,
                    		fileCustomization.projectPath, contentFile.toURI().toString());
                    toFileEntry = toContent;
                }
                else {
                    if (fileCustomization.projectPath != null) {
                        toFileEntry = ProjectModelUtils.findOrCreateFile(configModel, expanded, fileCustomization.projectPath);
                    } else {
                        // Reuse an existing entry to avoid duplicate MFileEntry instances
                        toFileEntry = ProjectModelUtils.findFile(configModel, container, entry.getName());
                        if (toFileEntry == null) {
                            // we want to create our own copy here for simplicity of MReference creation, but otherwise
                            // ProjectModelUtils.findOrCreateFile is the preferred path
                            toFileEntry = EcoreTypeUtils.copy(entry);
                            container.getFiles().add((MFileEntry) toFileEntry);
                        }
                    }
                }
                // Marked builtin so eliminateFullyExcludedFiles may later remove it and its
                // references record it as module-provided.
                toFileEntry.setBuiltin(true);
                if (entry != null) {
		    	    toFileEntry.setKitCompatibility(entry.getKitCompatibility());
		    	    toFileEntry.setPartCompatibility(entry.getPartCompatibility());
		    	    toFileEntry.setSdkCompatibility(entry.getSdkCompatibility());
		    	    toFileEntry.setToolchainCompatibility(entry.getToolchainCompatibility());
                }
                // References must exist in every configuration tree before excludeFromConfigs
                // looks them up.
                ensureResourceReferences(mmodule, toFileEntry);
                ProjectModelModuleHandler.this.excludeFromConfigs(toFileEntry, exclCfgs, builtinExcludes);
                // Records the path of the created entry, after any customization replacement.
                // cleanModuleSources, mergeResourceReferences and getVisitedModules read these
                // sets.
                builtinSources.add(fileCustomization.projectPath.makeRelative().toPortableString());
            }

            // Entries that fail to read are skipped silently and add nothing to the status.
            public void visitFailed(MFolderEntry container, File containerFile, IPath projectPath, MEntry entry,
                    MSelectable selectable, File entryFile, IOException e) {
                // Do nothing
            }

            public boolean postVisit(MFolderEntry entry, IPath projectPath, File contentFolder) {
        		this.excluding.pop();
                return true;
            }

        });

    }

    /**
     * <p/>
     * Tests incoming selectable against compatibility specifications so as to determine whether the underlying selectable
     * should be excluded
     *
     * @param projectDesc used for build configurations
     * @param selector incoming selectable to test
     * @return empty array if not excluded, otherwise array of build configuration names that can use that
     *         module definition, possibly null if none match
     */
	protected String[] determineIfExcluded(IProjectDescriptor projectDesc, MSelectable selector, ProjectModelCompatibility compat, IPath projectPath, IProjectModel configModel) {
        MProject existingModel = (rawModel == null ? null : rawModel.getModel());
        // The exclusion is computed with this handler's project descriptor; projectDesc only
        // supplies the configuration names below.
        String[] exclCfgs = compat.calculateContentExclusion(this.projDesc, selector);
        // When the content is incompatible but rawModel already has an entry at this path, the
        // entry is kept and excluded everywhere. For example, with configurations Debug and
        // Release the result becomes [Debug, Release] instead of null.
        if (exclCfgs == null && existingModel != null) {
        	// an item with given project path that already exists is kept, but excluded from all configurations
        	boolean doesntExist = (ProjectModelUtils.findEntry(configModel, existingModel, projectPath) == null);
        	if (!doesntExist) {
        		ArrayList<String> configNames = new ArrayList<String>();
		        for (IBuildConfigurationDescriptor buildConf : projectDesc.getBuildConfigurationDescriptors()) {
		        	configNames.add(buildConf.getName());
		        }
		        exclCfgs = configNames.toArray(new String[0]);
        	}
        }
		return exclCfgs;
	}

    /**
     * Excludes the entry's reference in each configuration whose name is in exclCfgs, and records
     * the entry's project path in the module's builtin excludes for getVisitedModules.
     */
    protected void excludeFromConfigs(MEntry entry, String[] exclCfgs,
			Set<String> builtinExcludes) {
		// Exclude references in build configuration
		for (Map.Entry<String, MProjectReference> ent : this.rsrcTree.getConfigurations().entrySet()) {
			if (ArrayUtils.contains(exclCfgs, ent.getKey())) {
		        MReference ref = ent.getValue().getEntryToReferenceMap().get(entry);
		        // ensureResourceReferences has just created references in every configuration
		        // tree.
		        assert ref != null;
		        // Add to configuration-specific list of exclusions
		        builtinExcludes.add(ProjectModelUtils.getProjectPathFor(entry).toString());
		        ref.setExcluded(true);
			}
		}
	}

	// helper to track import resource references
    private void ensureResourceReferences(MModule module, MEntry to) {
        if (to == null) {
            return;
        }
        for (MProjectReference projRef : this.rsrcTree.getConfigurations().values()) {
            // Registers expanded as the root of each configuration's map, so the upward recursion
            // stops at the project reference.
            projRef.getEntryToReferenceMap().put(this.expanded, projRef);
            ensureResourceReferences(module, to, projRef.getEntryToReferenceMap());
        }
    }

    // helper to track import resource references
    private MReference ensureResourceReferences(MModule module, MEntry to, Map<MEntry, MReference> entToRef) {
        if (to == null) {
            return null;
        }
        // Missing references are created top-down: the parent is ensured first, then the new
        // reference is attached under it and added to the map.
        MReference ref = entToRef.get(to);
        if (ref == null) {
            MReference parentRef = ensureResourceReferences(module, (MEntry) to.eContainer(), entToRef);
            if (to instanceof MFolderEntry) {
                if (to instanceof MProject) {
                    ref = ProjectModelFactory.eINSTANCE.createMProjectReference();
                } else {
                    ref = ProjectModelFactory.eINSTANCE.createMFolderReference();
                    ((MFolderReference) parentRef).getFolders().add((MFolderReference) ref);
                }
                ((MFolderReference) ref).setRef((MFolderEntry) to);
                entToRef.put(to, ref);
            } else {
                ref = ProjectModelFactory.eINSTANCE.createMFileReference();
                ((MFileReference) ref).setRef((MFileEntry) to);
                ((MFolderReference) parentRef).getFiles().add((MFileReference) ref);
                entToRef.put(to, ref);
            }
        }
        // Applied on every call, including to existing references, so a reused entry is unexcluded
        // and attributed to this module. When references had to be created, each ancestor the
        // recursion reached is reset the same way, up to the first one that already existed.
        ref.setExcluded(false);
        ref.setBuiltin(to.isBuiltin());
        ref.setProvidingModule(module);
        return ref;
    }

    /**
     * Computes and caches the absolute project path of a model entry; folders end with a separator
     * so applyCustomizations can tell them apart from files. For example, folder src under the
     * project gives /src/ and file main.c inside it gives /src/main.c. A null entry or the project
     * gives the root, which is not cached.
     */
    protected IPath getProjectPath(MEntry entry) {
        IPath projPath = this.entryPaths.get(entry);
        if (projPath == null) {
            if (entry == null || entry instanceof MProject) {
                return Path.ROOT;
            } else {
                // Names are resolved through the user model's variable lookup before the path is
                // built.
                String entName = this.userModel.resolveString(entry.getName());
                if (entry.eContainer() instanceof MProject) {
                    projPath = new Path(entName);
                } else {
                    projPath = getProjectPath((MEntry) entry.eContainer()).append(entName);
                }
                if (entry instanceof MFolderEntry) {
                    projPath = projPath.addTrailingSeparator();
                }
                projPath = projPath.makeAbsolute();
                this.entryPaths.put(entry, projPath);
            }
        }
        return projPath;
    }

    /**
     * Shared by all handlers and never cleared, so each distinct pattern string is compiled once.
     */
    private static Map<String, Pattern> patternCache = new HashMap<String, Pattern>();

    /**
     * Returns null for a null pattern string; an invalid regex makes Pattern.compile throw.
     */
    protected Pattern getPattern(String pattStr) {
        Pattern pattern = patternCache.get(pattStr);
        if (pattern == null && pattStr != null) {
            pattern = Pattern.compile(pattStr);
            patternCache.put(pattStr, pattern);
        }
        return pattern;
    }

    /**
     * Result of applying customizations: whether the resource is included, and the path it should
     * take, which differs from the input only when an inclusion with a replacement matched.
     */
    static class ResourceInfo {
    	boolean include;
    	IPath projectPath;
    	public ResourceInfo(boolean include, IPath projectPath) {
			this.include = include;
			this.projectPath = projectPath;
		}
    }

	/**
	 * Applies customizations to the entry's computed project path.
	 */
	private ResourceInfo applyCustomizations(MModule mmodule, MEntry entry) {
		IPath projectPath = getProjectPath(entry);

		return applyCustomizations(mmodule, projectPath);
	}

	/**
	 * Applies the module's customizations in order to a project path, and the last matching one
	 * decides. Customizations that are incompatible with the project or that have no pattern are
	 * skipped. Paths are matched in relative portable form, so /src/a.c is tested as src/a.c.
	 */
	private ResourceInfo applyCustomizations(MModule mmodule, IPath projectPath) {
		// No customization results in success
		if (mmodule.getCustomizationsGroup().isEmpty()) {
        	return new ResourceInfo(true, projectPath);
        }

        // Consume customizations for a single resource
        // Default to success (maybe false on first inclusion?)
    	boolean isFolder = (projectPath.hasTrailingSeparator() || projectPath == Path.ROOT);
        boolean included = true;
        boolean first = true;
        for (MCustomization cust : mmodule.getCustomizations()) {
            // Only the first customization sets the default, and it does so before the
            // compatibility check, so an incompatible first customization still decides it. If it
            // is an inclusion and the path is a file, the file starts excluded and must match some
            // inclusion; folders start included. For example, with a first inclusion src/.*\.c,
            // src/a.h stays excluded and src/a.c is included.
            if (first) {
	        	// In general folders have to match.
	        	// However an inclusion is allowed to create a new folder
	        	if (!isFolder && cust instanceof MInclusion) {
	        		included = false;
	        	}
	        	first = false;
            }

        	// Compatibility test
        	String[] exclCfgs = this.compat.calculateContentExclusion(this.projDesc, cust);
        	if (exclCfgs == null) {
        		continue;
        	}

        	// Get the associated pattern
            Pattern p = getPattern(cust.getPattern());
            if (p == null) {
            	continue;
            }

            String projectPathStr = projectPath.makeRelative().toPortableString();
            Matcher m = p.matcher(projectPathStr);
            if (m.matches()) {
            	if (cust instanceof MInclusion) {
            		included = true;
            		if (!TextUtils.isEmpty((((MInclusion) cust).getReplacement()))) {
            			// The replacement is applied to the relative path string, and later
            			// customizations match the new path. For example, pattern lib/(.*) with
            			// replacement ext/$1 turns lib/x.c into ext/x.c.
            			projectPath = new Path(m.replaceAll(((MInclusion) cust).getReplacement()));
            		}
            	} else if (cust instanceof MExclusion) {
            		included = false;
            	}
            }
        }

        return included ? new ResourceInfo(true, projectPath) : new ResourceInfo(false, projectPath);
	}

    /**
     * Merges a client configuration's settings sites and settings into the expanded configuration
     * named like conf; if that configuration is missing, only the recorded error results.
     */
    protected void mergeConfig(IBuildConfigurationDescriptor conf, MConfiguration clientConf) {
        MConfiguration expandedConf = getMConfigForName(conf);
        if (expandedConf == null) {
            return;
        }
        ProjectModelUtils.mergeSettingsSites(clientConf, expandedConf);
        ProjectModelUtils.mergeConfigSettings(clientConf, expandedConf);
    }

    /**
     * Same merge, with the client project's own settings as the source.
     */
    protected void mergeConfig(IBuildConfigurationDescriptor conf, MProject clientProj) {
        MConfiguration expandedConf = getMConfigForName(conf);
        if (expandedConf == null) {
            return;
        }
        ProjectModelUtils.mergeSettingsSites(clientProj, expandedConf);
        ProjectModelUtils.mergeConfigSettings(clientProj, expandedConf);
    }

    private MConfiguration getMConfigForName(IBuildConfigurationDescriptor conf) {
        // localize
        MConfiguration expandedConf = this.expanded.findConfigurationByName(conf.getName());
        if (expandedConf == null) {
            this.multiStatus.add(Activator.reporter
                    .newErrorStatus("did not find model config for " + conf, null));
        }
        return expandedConf;
    }

    /**
     * Sets the per-configuration exclusion of this module's files by walking expanded from the
     * given folder. For each file whose customized path is in moduleBuiltins, the file's reference
     * is excluded when customization rejects it or compatibility does not accept it for conf.
     * Returns true only when this folder directly holds such a file; results from its subfolders
     * are not folded in.
     */
    private boolean mergeResourceReferences(IBuildConfigurationDescriptor conf, MModule mmodule, 
    		Collection<String> moduleBuiltins, MFolderEntry from, MFolderReference toRef, Map<MEntry, MReference> entToRef) {
        assert (toRef != null);
        // Customizations are applied to this folder's path to find its counterpart in expanded.
        ResourceInfo folderCustomization = applyCustomizations(mmodule, from);
        MFolderEntry to = ProjectModelUtils.findFolder(this.userModel, this.expanded, folderCustomization.projectPath);
        assert (to != null);
        for (MFolderEntry fromFolder : from.getFolders()) {
            MFolderEntry toFolder = ProjectModelUtils.findFolder(this.userModel, to, fromFolder.getName());
            assert (toFolder != null);
            // Every folder in expanded is expected to have a reference in this configuration's
            // tree, either from the initial tree or from ensureResourceReferences.
            MFolderReference ref = (MFolderReference) entToRef.get(toFolder);
            assert (ref != null);
            boolean isApplicable = mergeResourceReferences(conf, mmodule, moduleBuiltins, fromFolder, ref, entToRef);
            // Only builtin folder trees that directly contain one of this module's files have
            // their exclusion updated here.
            if (ref.isBuiltinTree() && isApplicable) {
	            boolean exclude = (!folderCustomization.include || !this.compat.calculateContentAcceptance(conf, toFolder));
                ref.setExcluded(exclude);
            }
        }
        boolean applicable = false;
        for (MFileEntry fromFile : from.getFiles()) {
        	ResourceInfo fileCustomization = applyCustomizations(mmodule, fromFile);
        	String filePath = fileCustomization.projectPath.makeRelative().toPortableString();
        	// Files not contributed by this module for this configuration are left untouched, so
        	// user files and other modules' files keep their flags.
        	if (!moduleBuiltins.contains(filePath)) {
                continue;
        	}
        	applicable = true;
            MFileEntry toFile = (MFileEntry) ProjectModelUtils.findEntry(this.userModel, this.expanded, fileCustomization.projectPath);
            assert (toFile != null);
            MFileReference ref = (MFileReference) entToRef.get(toFile);
            assert (ref != null);
            // Overrides the unexcluded state set during the merge with the customization and
            // compatibility outcome for this configuration.
            boolean exclude = (!fileCustomization.include || !this.compat.calculateContentAcceptance(conf, toFile));
            ref.setExcluded(exclude);
        }
        return applicable;
    }

    /**
     * Returns the first client configuration whose stock-configuration compatibility expression
     * accepts conf's stock configuration id. Configurations without an expression are skipped, and
     * null means none matched.
     */
    private MConfiguration findMatchingStockConfig(MProject model, IBuildConfigurationDescriptor conf) {
        for (MConfiguration config : model.getConfigurations()) {
            String stockCompat = config.getStockConfigCompatibility();
            if (TextUtils.isEmpty(stockCompat)) {
                continue;
            }
            IStockConfigurationManager stockConfigurationManager = conf.getParent().getProjectManager().getTypedAdapter(IStockConfigurationManager.class);
            // The expression is parsed against the stock configuration manager used as a registry.
            boolean compat = Compatibility.fromGrammarString((IRegistry) stockConfigurationManager, stockCompat).isCompatibleWith(conf.getStockConfigurationId());
            if (compat) {
                return config;
            }
        }
        return null;
    }

    /**
     * Finds references in the previous resource tree (rawModel's when given, otherwise
     * userModel's) that are enabled and were provided by a module the user model no longer lists
     * at project or configuration level. Each such path is added to every expanded configuration's
     * excluded paths, and its reference is removed from the fresh rsrcTree. Because no reference
     * remains, updateResourceExclusions later keeps the path.
     */
    protected void updateRemovedModules() {
        MProjectResourceTree resourceTree = null;
        if (this.rawModel != null) {
            resourceTree = this.rawModel.getProjectResourceTree();
        } else {
            resourceTree = this.userModel.getProjectResourceTree();
        }
        if (resourceTree == null) {
            // could be an empty project with no entries
            return;
        }
        // collect all modules used by the project and its configurations
        final Set<MModule> newModules = new HashSet<MModule>();
        newModules.addAll(this.userModel.getModel().getModules());
        for (MConfiguration conf : this.userModel.getModel().getConfigurations()) {
            newModules.addAll(conf.getModules());
        }
        new ProjectModelSwitch<Object>() {

            @Override
            public Object defaultCase(EObject object) {
                // caseMReference returns null, so nested references are also reached through this
                // recursion.
                for (Object obj : object.eContents().toArray()) {
                    doSwitch((EObject) obj);
                }
                return this;
            }

            @Override
            public Object caseMReference(MReference ref) {
                if (ref.getProvidingModule() != null && !ref.isExcluded()) { // must have provider reference, and be enabled
                    // check if difference between new modules and built-in references
                    if (!newModules.contains(ref.getProvidingModule())) {
                        IPath prjPath = ProjectModelUtils.getProjectPathFor(ref.getRef()); // path within project relative to project root
                        String path = prjPath.toPortableString();
                        // affects all configs
                        for (MConfiguration config : ProjectModelModuleHandler.this.expanded.getConfigurations()) {
                            // Reference removal runs only when a configuration newly gains the
                            // path; configurations that already exclude it are left as they are.
                            if (!config.getExcludedPaths().contains(path)) {
                                config.getExcludedPaths().add(path);
                                // The reference is removed from every configuration tree by name
                                // and detached from both the folder and file lists of its parent,
                                // because its kind is not checked.
                                for (MConfiguration conf : ProjectModelModuleHandler.this.userModel
                                        .getModel().getConfigurations()) {
                                    MReference modRef = ProjectModelUtils.findReference(
                                            ProjectModelModuleHandler.this.rsrcTree.getConfigurations().get(conf.getName()),
                                            prjPath);
                                    if (modRef != null && modRef.eContainer() != null) {
                                        MFolderReference modRefContainer = (MFolderReference) modRef.eContainer();
                                        modRefContainer.getFolders().remove(modRef);
                                        modRefContainer.getFiles().remove(modRef);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

        }.doSwitch(resourceTree);
    }

    /**
     * Finds project defined modules in the expanded model
     */
    protected static void loadProjectDefinedModules(Map<String, IProjectModel> projDefinedModules,
                                                    IProjectModel projModel, 
                                                    MProject expanded) {
    	// Only project-level modules flagged as project-defined count. A definition is matched and
    	// stored by its id.
    	HashSet<String> usedPDModules = new HashSet<String>();
    	// Determine which PDM are used
        for (MModule module : expanded.getModules()) {
        	if (module.isPdm()) {
	            usedPDModules.add(module.getId());
	        }
        }

    	// Create the used PDM
        for (MProject origPDM : expanded.getProjectDefinedModules()) {
        	if (!usedPDModules.contains(origPDM.getId())) {
	            continue;
	        }
            final MProject pdm = origPDM.copy();
            try {
                IProjectModel pdmModel = ProjectModelModuleUtils.createModuleModel(pdm, projModel.getVariableLookup());
                java.net.URI contentRoot = URIUtils.resolveURIFrom(projModel.getContentRootURI(), pdmModel.getContentRootURI());
                pdmModel.setContentRootURI(contentRoot);
                // Stored under the definition's id. getModuleForMerging returns it for modules
                // whose resolved id equals that id, without fetching or canonicalizing.
                projDefinedModules.put(pdm.getId(), pdmModel);
            } catch (CoreException e) {
				// Failures are logged instead of being added to the status, and the definition is
				// skipped; a module referring to it is then fetched through the module manager.
				Activator.reporter.logError("Failed to load project defined module " + pdm.getId() + " from project " + expanded.getName(), e);
            } catch (IOException e) {
				Activator.reporter.logError("Failed to load project defined module " + pdm.getId() + " from project " + expanded.getName(), e);
            }
        }
    }

    /**
     * Runs a full expansion from scratch; call it before reading getExpandedModel,
     * getProjectResourceTree, getVisitedModules or getResourceAffectedConfigs.
     */
    public void apply() {
        this.fetchedModuleModels.clear(); // ready to (re-)process
        this.visitedModules.clear();
        this.builtinSourcesMap.clear();
        this.builtinExcludesMap.clear();
        // Modules are merged into a copy, so the user model's own content is not modified by the
        // merge.
        this.expanded = this.userModel.getModel().copy();
        this.rsrcTree = ProjectModelModuleUtils.createProjectResourceTree(this.expanded, this.userModel.getVariableLookup());
        // Snapshot compared with rsrcTree at the end of mergeModules to find configurations whose
        // resources changed.
        this.origRsrcTree = EcoreTypeUtils.copy(this.rsrcTree);
        // Preloading must follow the cache clear and precede merging so that project-defined
        // modules are found in the cache.
        loadProjectDefinedModules(this.fetchedModuleModels, this.userModel, this.expanded);
        // Runs before merging, so exclusions for dropped modules are in place when the
        // configuration exclusion lists are rebuilt.
        updateRemovedModules();
        mergeModules();
    }

    /**
     * Null until apply runs. When no module manager exists, this holds the unmerged copy, while
     * mergeModules returned the user model instead.
     */
    public MProject getExpandedModel() {
    	return this.expanded;
    }

    /**
     * The per-configuration reference trees after the last apply.
     */
    public MProjectResourceTree getProjectResourceTree() {
    	return this.rsrcTree;
    }
}
