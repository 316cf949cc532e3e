package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.project.core.adapters.IProjectModelSetupAdapter;
import com.pelnelio.ide.internal.api.project.core.importer.IProjectReport;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingRegistry;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.project.core.engine.report.ProjectImportReport;
import com.pelnelio.ide.part.core.IPart;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;

/**
 * Subclass of NewProjectDescriptor that holds additional state and helper methods for import.
 *
 */
public class ImportProjectDescriptor extends NewProjectDescriptor implements IImportProjectDescriptor {

    private IExternalProjectType extProjectType;
    private File inputProject;
    private boolean recreate;
    private String origProjectName;
    private ImportProjectRecord record;
    private IProjectReport report;
    /**
     * This is the live list, not a copy. Callers add registries through
     * getOptionMappingRegistries.
     */
    private Collection<IOptionMappingRegistry<?, ?, ?>> mappingRegistries = new ArrayList<>(1);
    private MProject model;
    private boolean simplify;

    /**
     * @param projectName
     *                        The name of the imported project
     * @param desc
     *                        The descriptor which will be populated with the file information
     */
    public ImportProjectDescriptor(String projectName, MDescriptor desc) {
        super(projectName, desc);
        // The input project name starts equal to the new project name. setInputProjectName can
        // later make the two differ.
        origProjectName = projectName;
    }

    /**
     * @param projectName
     *                        The name of the imported project
     */
    public ImportProjectDescriptor(String projectName) {
        super(projectName);
        origProjectName = projectName;
    }

    @Override
    public IExternalProjectType getExternalProjectType() {
        return extProjectType;
    }

    @Override
    public void setExternalProjectType(IExternalProjectType extProjectType) {
        this.extProjectType = extProjectType;
    }

    @Override
    public File getInputLocation() {
        return inputProject;
    }

    @Override
    public void setInputLocation(File file) {
        inputProject = file;
    }

    @Override
    public boolean isRecreateConfigurations() {
        return recreate;
    }

    @Override
    public void setRecreateConfigurations(boolean recreate) {
        this.recreate = recreate;
    }

    @Override
    public void setSimplify(boolean simplify) {
        this.simplify = simplify;
    }

    @Override
    public boolean isSimplify() {
        return simplify;
    }

    @Override
    public Collection<IOptionMappingRegistry<?, ?, ?>> getOptionMappingRegistries() {
        return mappingRegistries;
    }

    /**
     * Convenience method for converting a build path from the imported project to the workspace project.
     * 
     * @param path
     *                 the initial path
     * @return the converted path
     */
    @Override
    public String convertPath(String path) {
        // Need to know the sdk/toolchain/part to get the appropriate converter
        ISDK sdk = null;
        // A failed lookup leaves that descriptor null, and the loop below skips it. The path is
        // then converted only by the descriptors that were found.
        try {
            sdk = getProjectManager().getTypedAdapter(ISDKManager.class).get(getSdkId());
        } catch (CoreException e) {
            // OK - just leave sdk null
        }
        IToolchain toolchain = null;
        try {
            toolchain = getProjectManager().getTypedAdapter(IToolchainManager.class).get(getToolchainId());
        } catch (CoreException e) {
            // OK - just leave toolchain null
        }
        IPart part = null;
        try {
            part = getProjectManager().getTypedAdapter(IPartManager.class).get(getPartId());
        } catch (CoreException e) {
            // OK - just leave part null
        }
        // The order is SDK, then toolchain, then part. Each adapter gets the path already
        // converted by the one before it, so reordering can change the result. If no descriptor is
        // found or none has an adapter, the path comes back unchanged.
        for (IDescriptor desc : new IDescriptor[] { sdk, toolchain, part }) {
            if (desc != null) {
                IProjectModelSetupAdapter adapter = desc.getTypedAdapter(IProjectModelSetupAdapter.class);
                if (adapter != null) {
                    path = adapter.convertImportedExternalPath(this, path);
                }
            }
        }
        return path;
    }

    @Override
    public String getInputProjectName() {
        return origProjectName;
    }

    @Override
    public void setInputProjectName(String name) {
        origProjectName = name;
    }

    /**
     * For use internally by the import engine to pass along the ImportProjectRecord
     * 
     * @param record
     *                   the record to set
     */
    @Override
    public void setImportProjectRecord(ImportProjectRecord record) {
        this.record = record;
    }

    @Override
    public ImportProjectRecord getImportProjectRecord() {
        return record;
    }

    @Override
    public IProjectReport getReport() {
        // The report is created on first request and the same instance is returned after that.
        if (report == null) {
            report = new ProjectImportReport(this);
        }
        return report;
    }

    @Override
    public MProject getProjectModel() {
        return model;
    }

    @Override
    public void setProjectModel(MProject project) {
        model = project;
    }

}
