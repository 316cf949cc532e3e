package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.part.core.IPart;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents the run-time model of a build configuration.
 * 
 */
public interface IBuildConfiguration extends IDescriptorEntity<IBuildConfigurationDescriptor>, IParentable<IProjectHandle> {

    /**
     * Returns another IBuildConfiguration instance of the same contract.
     */
    IBuildConfiguration copy();
    
	IProjectHandle getProjectHandle();
	
	IStockConfigurationDescriptor getStockConfiguration();

	/**
	 * Stock options; the descriptor also holds extra options in getAdditionalStockOptions.
	 */
	List<IToolOption> getStockOptions();

	/**
	 * Returns the Kit associated with the build configuration.
	 * 
	 * @return the kit if defined, otherwise null.
	 */
	IKit getKit() throws CoreException; 

    /**
     * Returns the part associated with build configuration.
     * 
     * @return the part if defined, otherwise null.
     */
    IPart getPart() throws CoreException;
	    
	/**
	 * Returns the toolchain associated with the build configuration.
	 * 
	 * @return the toolchain if defined, otherwise null.
	 */
	IToolchain getToolchain() throws CoreException;

    /**
     * Returns the SDK associated with the build configuration.
     * 
     * @return the sdk if defined, otherwise null.
     */
    ISDK getSdk() throws CoreException;
	
    /**
     * Binds the configuration to a project model. The kit, part, toolchain and SDK lookups can
     * each throw CoreException and must be handled.
     */
    void setup(IProjectModel model, IProgressMonitor monitor) throws CoreException;
        
    IBuildSettings getBuildSettings();
    
    /**
     * Whatever is set here is what needsApplyStock returns. synchronizeVariables reports whether a
     * stock configuration was applied.
     */
    void setNeedsApplyStock(boolean toggle);
    boolean needsApplyStock();
    
    /**
     * Synchronizes the build configuration's toolchain options with 
     * updates in the toolchain's corresponding option set.
     * @return true if a stock configuration was applied, false otherwise.
     */
    boolean synchronizeVariables(boolean force);

}
