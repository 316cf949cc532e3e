/*
 * Holds a writable, in-memory description of a project: its name, type, build configurations and
 * common properties. The kit, part, SDK, toolchain and artifact type are kept as properties under
 * ProjectCommonProperties keys. The getters apply defaults or turn empty values into null. Most
 * creation calls pass through to the project type. initializeProjectHandle copies this
 * descriptor's properties into a handle built by that type. Each instance gets a number from a
 * shared counter, which drives hashCode and equals.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper;
import com.pelnelio.ide.internal.api.core.IPropertyMapper;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.project.core.Activator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ProjectDescriptor extends BaseDescriptor 
	implements IWriteableProjectDescriptor
{
    /**
     * Set from the singleton in both constructors; setProjectManager can replace it, and
     * getAdapter hands it out for IProjectManager.
     */
    private IProjectManager projectManager;
    protected IProjectType projectType;
    protected IBuildConfigurationDescriptor currentConfiguration;
    protected Collection<IBuildConfigurationDescriptor> buildConfigDescs = new ArrayList<>();
    protected URI projectLocationURI;

    /**
     * The first instance gets 1 and each later one the next value, because the static counter
     * starts at 0 and is pre-incremented.
     */
    private int uniqueId = ++gUniqueId;
    private static int gUniqueId;

    public ProjectDescriptor(String name) {
        // Calling Project.manager() here means the first descriptor built also creates and starts
        // the singleton manager.
        projectManager = Project.manager();
        getModel().setName(name);
    }

    public ProjectDescriptor(String name, MDescriptor model) {
        super(model);

        projectManager = Project.manager();
        model.setName(name);
    }   
    
    @Override
    public int hashCode() {
		// Hashes on the per-instance number, so two descriptors with equal contents still hash
		// differently.
		return uniqueId;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProjectDescriptor other = (ProjectDescriptor) obj;
        // Objects built separately get different numbers, so after the superclass and class checks
        // an instance equals only itself.
        if (uniqueId != other.uniqueId)
            return false;
        return true;
    }

    @Override
    public BuildArtifactType getBuildArtifactType() {
        // The cast assumes this key holds only a BuildArtifactType or null, as
        // setBuildArtifactType stores.
        return (BuildArtifactType) getProperty(ProjectCommonProperties.BUILD_ARTIFACT_TYPE);
    }

    @Override
    public IProjectManager getProjectManager() {
        return projectManager;
    }

    @Override
    public void setProjectManager(IProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    /**
     * Falls back to "project" while no project type is set; once one is set, that type's scope
     * applies.
     */
    protected String getDefaultPropertyScope() {
        return projectType != null ? projectType.getPropertyScope() : "project";
    }

    @Override
    public IProjectType getProjectType() {
        return projectType;
    }

    @Override
    public IBuildConfigurationDescriptor getCurrentConfigurationDescriptor() {
        return currentConfiguration;
    }

    public IBuildConfigurationDescriptor[] getBuildConfigurationDescriptors() {
        // A snapshot array; changes to it do not touch the stored collection.
        return buildConfigDescs.toArray(new IBuildConfigurationDescriptor[buildConfigDescs.size()]);
    }


    @Override
	public IBuildConfigurationDescriptor findBuildConfiguration(String id) {
        // Linear scan that returns the first descriptor whose id matches, or null when none does.
        for (IBuildConfigurationDescriptor descr : buildConfigDescs) {
            if (descr.getId().equals(id)) {
                return descr;
            }
        }
        return null;
    }

    public IBuildConfigurationDescriptor findBuildConfigurationByName(String name) {
        for (IBuildConfigurationDescriptor descr : buildConfigDescs) {
            if (descr.getName().equals(name)) {
                return descr;
            }
        }
        return null;
    }

    @Override
	public URI getProjectDescriptionLocationURI() {
		return projectLocationURI;
	}
	
    @Override
    public String getKitId() {
        String kitId = (String) getProperty(ProjectCommonProperties.KIT_ID);
        // An empty kit id reads as "com.pelnelio.ide.kit.none", the same default setKitId stores for
        // null.
        if (kitId == null || kitId.isEmpty()) {
        	return "com.pelnelio.ide.kit.none";
        }
        return kitId;
    }

    @Override
    public String getPartId() {
        String partId = (String) getProperty(ProjectCommonProperties.PART_ID);
        // Null and empty both read as null, so callers see one "unset" value.
        if (partId == null || partId.isEmpty()) return null;
        return partId;
    }

    @Override
    public String getSdkId() {
        String sdkId = (String) getProperty(ProjectCommonProperties.SDK_ID);
        // Returns null whenever TextUtils.isEmpty reports the stored value empty.
        if (TextUtils.isEmpty(sdkId)) return null;
        return sdkId;
    }

    @Override
    public String getToolchainId() {
        return (String) getProperty(ProjectCommonProperties.TOOLCHAIN_ID);
    }

    protected IPropertyMapper<IProperty, IType> createPropertyMapper() {
        // The override asks this descriptor for its scope on each call, instead of keeping the
        // value passed to the constructor.
        return new DescriptorPropertyMapper(getPropertyScope(), getClass().getName()) {
            protected String getPropertyScope() { return ProjectDescriptor.this.getPropertyScope(); }
        };
    }

    @Override
    public IProject getProject() {
        // Eclipse returns a handle whether or not a project with this name exists yet, so the
        // result may refer to no real project.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getName());
    }

    @Override
    public void setProjectTypeId(String projectTypeId) {
        // Looks the type up through the singleton manager's registry, not through the
        // projectManager field of this descriptor.
        this.projectType = Project.manager().getProjectTypeRegistry().findProjectType(projectTypeId);
    }

    @Override
    public void setProjectType(IProjectType projectType) {
        this.projectType = projectType;
    }

    @Override
    public void setCurrentConfigurationDescriptor(IBuildConfigurationDescriptor data) {
        this.currentConfiguration = data;
    }

    @Override
    public Collection<IBuildConfigurationDescriptor> buildConfigurationDescriptors() {
        // Returns the live collection, so callers can add or remove configurations in place.
        return buildConfigDescs;
    }

    @Override
    public void setBuildConfigurationDescriptors(Collection<IBuildConfigurationDescriptor> configurations) {
        // Keeps the caller's collection itself, so later changes the caller makes show up here.
        this.buildConfigDescs = configurations;
    }
    
	@Override
	public void setProjectDescriptionLocationURI(URI projectLocationURI) {
		 this.projectLocationURI = projectLocationURI;
	}
	
	@Override
    public IProjectHandle initializeProjectHandle() throws CoreException {
		// The project type builds the handle; this descriptor's properties are then copied into
		// the handle's own descriptor, which must be writable for the cast to work.
		IProjectHandle projectHandle = getProjectType().createProjectHandle(getProjectManager(), getProject());
		
		((IWriteableDescriptor) projectHandle.getDescriptor())
			.getPropertyAccess()
			.copyFrom(getPropertyAccess());
		
		// This check runs after the copy, so a missing location still throws even though the
		// handle's descriptor has already been filled.
		IPath projectPath = getProject().getLocation();
		if (projectPath == null) {
			throw Activator.reporter.newCoreException("Project location is unknown");
		}
		
		return projectHandle;
	}

    @Override
    public void setKitId(String kitId) {
        // Null is stored as "com.pelnelio.ide.kit.none", so this setter never stores a null kit id.
        setProperty(ProjectCommonProperties.KIT_ID, kitId != null ? kitId : "com.pelnelio.ide.kit.none");
    }

    @Override
    public void setPartId(String partId) {
        setProperty(ProjectCommonProperties.PART_ID, partId);
    }

    @Override
    public void setSdkId(String sdkId) {
        setProperty(ProjectCommonProperties.SDK_ID, sdkId);
    }

    @Override
    public void setToolchainId(String toolchainId) {
        setProperty(ProjectCommonProperties.TOOLCHAIN_ID, toolchainId);
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor#createBuildConfiguration()
     */
    @Override
    public IBuildConfigurationDescriptor createBuildConfiguration() {
        // Each creation call delegates to the project type, so a type must be set first.
        return getProjectType().createBuildConfigurationDescriptor(this);
    }

    @Override
    public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IStockConfiguration stock) {
        // Unwraps the stock configuration to its descriptor and then uses the same path as the
        // descriptor overload.
        return getProjectType().createBuildConfigurationDescriptor(this, stock.getDescriptor());
    }

    @Override
    public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IStockConfigurationDescriptor stock) {
        return getProjectType().createBuildConfigurationDescriptor(this, stock);
    }

    @Override
    public void setBuildArtifactType(BuildArtifactType type) {
        setProperty(ProjectCommonProperties.BUILD_ARTIFACT_TYPE, type);
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
    	if (adapter == IProjectManager.class) {
    		return this.projectManager;
    	}
    	// Any adapter type other than IProjectManager is handled by the base class.
    	return super.getAdapter(adapter);
    }
}
