/*
 * Checks whether a project-model element fits a project's build configurations by testing its
 * part, kit, toolchain and SDK compatibility grammars against each configuration's partId, kitId,
 * toolchainId and sdkId properties. A grammar comes from the element itself or, for entries, from
 * the nearest enclosing entry below the project that sets one. Each grammar is resolved through
 * the project model and parsed by Compatibility with the matching manager, which is fetched from
 * the project manager as a typed adapter. calculateContentExclusion collects the ids of excluded
 * configurations, while the acceptance methods answer for one configuration and stop at the first
 * failing category.
 */
package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectManager;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.project.core.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EAttribute;

/**
 * Utility class that deals with the compatibility items in the project
 * model
 */
public class ProjectModelCompatibility {
    /**
     * Project model whose resolveString is applied to grammar strings before they are parsed; set
     * once by the constructor.
     */
    private IProjectModel model;

    public ProjectModelCompatibility(IProjectModel projectModel) {
        this.model = projectModel;
    }

    /**
     * Builds the union of configuration ids excluded by the four categories, checked part, kit,
     * toolchain, SDK. Example: with configurations A, B and C, a part grammar rejecting A and a
     * kit grammar rejecting A and B give {A, B}, returned in HashSet order rather than
     * configuration order. With no configurations each category yields an empty list, so the
     * result is an empty array.
     */
    public String[] calculateContentExclusion(IProjectDescriptor projectDesc, MSelectable selector) {
        List<String> exclCfgs = null;
        Set<String> fullExclCfgs = null;
        String partComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__PART_COMPATIBILITY);
        exclCfgs = calculateProjectCompatibility(projectDesc.getProjectManager().getTypedAdapter(IPartManager.class), partComp,
                "partId", projectDesc);
        if (exclCfgs == null) {
            // compatible with all
            return null;
        }
        // A set, so a configuration rejected by several categories is counted once; the size
        // comparison below depends on this.
        fullExclCfgs = new HashSet<String>(exclCfgs);

        String kitComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__KIT_COMPATIBILITY);
        exclCfgs = calculateProjectCompatibility(projectDesc.getProjectManager().getTypedAdapter(IKitManager.class), kitComp,
                "kitId", projectDesc);
        if (exclCfgs == null) {
            // compatible with all
            return null;
        }
        fullExclCfgs.addAll(exclCfgs);

        String toolComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__TOOLCHAIN_COMPATIBILITY);
        exclCfgs = calculateProjectCompatibility(projectDesc.getProjectManager().getTypedAdapter(IToolchainManager.class), toolComp,
                "toolchainId", projectDesc);
        if (exclCfgs == null) {
            // compatible with all
            return null;
        }
        fullExclCfgs.addAll(exclCfgs);

        String sdkComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__SDK_COMPATIBILITY);
        exclCfgs = calculateProjectCompatibility(projectDesc.getProjectManager().getTypedAdapter(ISDKManager.class), sdkComp, "sdkId",
                projectDesc);
        if (exclCfgs == null) {
            // compatible with all
            return null;
        }
        fullExclCfgs.addAll(exclCfgs);
        IBuildConfigurationDescriptor[] configs = projectDesc.getBuildConfigurationDescriptors();
        // Compares the count of distinct excluded ids with the configuration count: if A, B and C
        // are each rejected by some category, both sizes are three and null is returned. The
        // length check keeps a project with no configurations out of this branch, where both sizes
        // would be zero.
        if (configs.length > 0 && fullExclCfgs.size() == configs.length) {
            // no configuration compatible
            return null;
        }
        return fullExclCfgs.toArray(new String[fullExclCfgs.size()]);
    }

    /**
     * Answers for a single configuration, reading grammars through fetchProperty so entries
     * inherit values from their containers; a null selector is accepted outright, and the first
     * incompatible category returns false.
     */
    protected boolean calculateContentAcceptance(IBuildConfigurationDescriptor buildConf, MSelectable selector) {
        if (selector == null)
            return true;
        IProjectManager pm = buildConf.getParent().getProjectManager();
        String partComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__PART_COMPATIBILITY);
        boolean compatible = isCompatibleForConfig(pm.getTypedAdapter(IPartManager.class), partComp, "partId", buildConf);
        if (!compatible)
            return false;
        
        String kitComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__KIT_COMPATIBILITY);
        compatible = isCompatibleForConfig(pm.getTypedAdapter(IKitManager.class), kitComp, "kitId", buildConf);
        if (!compatible)
            return false;
        
        String toolComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__TOOLCHAIN_COMPATIBILITY);
        compatible = isCompatibleForConfig(pm.getTypedAdapter(IToolchainManager.class), toolComp, "toolchainId", buildConf);
        if (!compatible)
            return false;
        
        String sdkComp = fetchProperty(selector, ProjectModelPackage.Literals.MSELECTABLE__SDK_COMPATIBILITY);
        compatible = isCompatibleForConfig(pm.getTypedAdapter(ISDKManager.class), sdkComp, "sdkId", buildConf);
        if (!compatible)
            return false;

        return true;
    }
    
    /**
     * Reads a string attribute. Non-entry selectors are read directly. For an entry, the value
     * comes from the entry or else the nearest container that sets it, stopping before the
     * project, whose own value is never read, so a project selector yields null. Example: an unset
     * entry inside a folder entry set to "x" gives "x"; if neither is set, the walk reaches the
     * project and returns null.
     */
    private String fetchProperty(MSelectable selector, EAttribute attr) {
        String val;
        if (!(selector instanceof MEntry)) {
            return (String)selector.eGet(attr);
        } else {
            if (selector instanceof MProject)
                return null;
            // walk up the containing entries until a value is found
            MEntry ent = (MEntry)selector;
            while (true) {
                if (ent == null)
                    return null;
                val = (String)ent.eGet(attr);
                if (val != null)
                    return val;
                // The cast expects every container between the entry and the project to be an
                // MEntry; a null container ends the walk at the check above.
                ent = (MEntry)ent.eContainer();
                if (ent instanceof MProject)
                    break;
            }
            return null;
        }
    }

    /**
     * Returns the ids of configurations whose propertyId value fails the grammar, in configuration
     * order. The list is created on the first configuration whatever its outcome, so with at least
     * one configuration the result is a list, empty when all pass; with none it is the immutable
     * shared empty list.
     */
    private <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>, T extends IDescriptor> List<String> calculateProjectCompatibility(
            IManager<Descriptor, Entity> mgr, String grammarString, String propertyId, IProjectDescriptor projectDescriptor) {
        List<String> exclCfgs;
        exclCfgs = null;
        IBuildConfigurationDescriptor configs[] = projectDescriptor.getBuildConfigurationDescriptors();
        if (configs.length == 0) {
            // no configurations, don't exclude anything
            return Collections.<String> emptyList();
        }
        for (IBuildConfigurationDescriptor config : configs) {
            if (!isCompatibleForConfig(mgr, grammarString, propertyId, config)) {
                // config is unselectable, add it
                if (exclCfgs == null)
                    exclCfgs = new ArrayList<String>(1);
                exclCfgs.add(config.getId());
            } else if (exclCfgs == null) {
                // compatible item so far
                exclCfgs = new ArrayList<String>(1);
            }
        }
        return exclCfgs;
    }
    private <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>, T extends IDescriptor> boolean isCompatibleForConfig(
                IManager<Descriptor, Entity> mgr, String grammarString,
                final String propertyId, IBuildConfigurationDescriptor config) {
            // A missing grammar places no restriction, so this exit comes before the configuration
            // property is read.
            if (TextUtils.isEmpty(grammarString))
                // no compatibility data?
                return true;
            
            // A configuration without the category's id property is treated as incompatible, with
            // a warning logged.
            String propertyValue = (String)config.getProperty(propertyId);
            if (propertyValue == null) {
                // the property is not set on the configuration
                Activator.reporter.logWarning("no " + propertyId + " set on " + config);
                return false;
            }
            // The parameter is replaced by its resolved form only after the early exits above.
            grammarString = model.resolveString(grammarString);
            // When the manager knows the configured id, its descriptor entity is matched against
            // the grammar; otherwise the raw id string is matched.
            Entity propDesc = mgr.find(propertyValue);
            if (propDesc == null) {
                return Compatibility.fromGrammarString(mgr, grammarString).isCompatibleWith(propertyValue);
            } else
                return Compatibility.fromGrammarString(mgr, grammarString).isCompatibleWith(propDesc);
    }

    /**
     * Reads the four grammars straight from the selectable's getters, so unlike
     * calculateContentAcceptance no value is inherited from containing entries; checks run SDK,
     * toolchain, part, kit and stop at the first failure.
     */
    public boolean isCompatibleForConfig(MSelectable selectable, IBuildConfigurationDescriptor config) {
        boolean result = isCompatibleForConfig(
                config.getParent().getProjectManager().getTypedAdapter(ISDKManager.class), selectable.getSdkCompatibility(), "sdkId",
                config);
        if (!result) return false;

        result = isCompatibleForConfig(
                config.getParent().getProjectManager().getTypedAdapter(IToolchainManager.class), 
                selectable.getToolchainCompatibility(), "toolchainId", config);
        if (!result) return false;

        result = isCompatibleForConfig(
                config.getParent().getProjectManager().getTypedAdapter(IPartManager.class), 
                selectable.getPartCompatibility(), "partId", config);
        if (!result) return false;

        result = isCompatibleForConfig(
                config.getParent().getProjectManager().getTypedAdapter(IKitManager.class), 
                selectable.getKitCompatibility(), "kitId", config);
        if (!result) return false;
        
        return true;
    }

}
