package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelSwitch;

import org.eclipse.emf.ecore.EObject;

/**
 * A conversion class that converts resource identification to a unique format
 *
 */
public class MProjectCanonicalizer extends ProjectModelSwitch<Object> {
    /**
     * This switch walks a project model and rewrites entry, include-path and library URIs in place
     * into the form chosen by getProjectModelURI.
     */
    private IProjectModel projectModel;
    private IDescriptor buildConfiguration;
    private boolean allowRelative;

    /**
     * The projectModel and an optional buildConfiguration determine the way URIs are converted
     * 
     * @param projectModel
     *                             the model from which this canonicalization is run
     * @param buildConfiguration
     *                             the project buildConfiguration, which will be an instance of {@link IBuildConfigurationDescriptor},
     *                             {@link IBuildConfiguration}, {@link IProjectDescriptor} or
     *                             {@link IProjectHandle}
     * @param allowRelative
     *                             true if relative URIs are allowed in this particular model
     */
    public MProjectCanonicalizer(IProjectModel projectModel, IDescriptor buildConfiguration, boolean allowRelative) {
        this.projectModel = projectModel;
        this.allowRelative = allowRelative;
        // The type check runs only when assertions are enabled.
        assert buildConfiguration == null || buildConfiguration instanceof IBuildConfigurationDescriptor
                || buildConfiguration instanceof IBuildConfiguration || buildConfiguration instanceof IProjectDescriptor
                || buildConfiguration instanceof IProjectHandle;
        this.buildConfiguration = buildConfiguration;
    }

    /**
     * This is reached for objects with no specific case, or whose case returned null. It recurses
     * so nested entries are also canonicalized.
     */
    @Override
    public Object defaultCase(EObject object) {
        // Recurse into each direct child
        for (EObject obj : object.eContents()) {
            doSwitch(obj);
        }
        return this;
    }

    @Override
    public Object caseMEntry(MEntry entry) {
        // Returning null lets the EMF switch go on to the remaining cases and then defaultCase, so
        // an entry's children are visited too.
        if (entry instanceof MContent) {
            MContent content = (MContent) entry;
            if (content.getUri() != null) {
                // Content URIs are resolved without the build configuration, unlike the path and
                // library cases.
                String uri = ProjectModelUtils.getProjectModelURI(projectModel, null, content, content.getUri(), allowRelative);
                content.setUri(uri);
            }
        }
        return null;
    }

    @Override
    public Object caseMIncludePath(MIncludePath incl) {
        String uri = ProjectModelUtils.getProjectModelURI(projectModel, buildConfiguration, null, incl.getUri(), allowRelative);
        incl.setUri(uri);
        // Returning non-null stops dispatch, so children of this object are not visited.
        return this;
    }

    @Override
    public Object caseMLibraryPath(MLibraryPath lib) {
        String uri = ProjectModelUtils.getProjectModelURI(projectModel, buildConfiguration, null, lib.getUri(), allowRelative);
        lib.setUri(uri);
        return this;
    }

    @Override
    public Object caseMLibraryFile(MLibraryFile lib) {
        String uri = ProjectModelUtils.getProjectModelURI(projectModel, buildConfiguration, null, lib.getUri(), allowRelative);
        lib.setUri(uri);
        return this;
    }

}
