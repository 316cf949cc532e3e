/*
 * Implements a project type that claims no directory or project and performs no work.
 * Applicability checks return -1, and project creation and type establishment do nothing. A plain
 * build configuration can be created. Creating one from a stock configuration or by copying an
 * existing one throws UnsupportedOperationException. Project handles come back null, and every
 * toolchain and artifact-type pair is reported unsupported.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.BaseExtensionDescribable;
import com.pelnelio.ide.internal.api.project.core.creator.BaseProjectHandler;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.engine.NullProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * No-op project type.
 */
public final class NoneProjectType extends BaseExtensionDescribable implements IProjectType {

    /**
     * Built from the activator's ID plus ".projectType.none", so it is unique to the owning
     * bundle.
     */
    private static final String ID = Activator.ID + ".projectType.none";

    public NoneProjectType() {
        super(ID, "No project type", "No-op project type for testing");
    }
    
    public double analyzeApplicability(File rootDir) {
        // A negative score for every directory, so this type never outranks a real one.
        return -1;
    }

    @Override
    public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor projectDesc) {
        // The empty braces make an anonymous subclass, so the descriptor inherits all its
        // behaviour unchanged.
        return new BuildConfigurationDescriptor(projectDesc) {};
    }

    @Override
    public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(final IProjectDescriptor projectDesc,
            final IStockConfigurationDescriptor stock) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor projectDesc, IBuildConfigurationDescriptor from)  {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public IProjectHandler createProjectHandler(IWriteableProjectDescriptor projectDesc)  {
        // The handler keeps the base class's behaviour, but createOrConvertProject leaves the
        // workspace untouched.
        return new BaseProjectHandler(projectDesc) {
            @Override
            public void createOrConvertProject(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
                // no-op
            }
        };
    }

    @Override
    public IProjectHandle createProjectHandle(IProjectManager projectManager, IProject project) {
        // Null rather than a handle object, so any caller that dereferences the result will fail.
        return null;
    }

    @Override
    public void establishProjectType(IWriteableProjectDescriptor desc,  IProgressMonitor m) throws CoreException {
        // no-op
    }

    @Override
    public double getApplicability(IProject project) {
        return -1;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        // Returns "Null", not the "No project type" label passed to the superclass constructor.
        return "Null";
    }

    @Override
    public String getPropertyScope() {
        // The same "project" scope that ProjectDescriptor falls back to when it has no project
        // type.
        return "project";
    }

    @Override
    public IProjectEngineOperationHandler createProjectEngineOperationHandler(IProjectHandle projectHandle) {
        return new NullProjectEngineOperationHandler(projectHandle);
    }

    @Override
    public boolean toolchainSupportsArtifactType(IToolchainDescriptor toolchain,
            IProjectDescriptor.BuildArtifactType artifactType) {
        // False for every toolchain and artifact type combination.
        return false;
    }
}
