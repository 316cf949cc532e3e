package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;

import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;

/**
 * An internal interface for accessing and updating data within the project descriptor.
 *
 */
public interface IWriteableProjectDescriptor extends IProjectDescriptor, IWriteableDescriptor {

    /**
     * Sets the project description location.
     * 
     * @param uri
     */
    void setProjectDescriptionLocationURI(URI uri);

    /**
     * Sets the current collection of build configuration
     * 
     * @param descriptors
     */
    void setBuildConfigurationDescriptors(Collection<IBuildConfigurationDescriptor> descriptors);

    /**
     * Returns all of the build configurations managed by the project.
     * 
     * @return the collection build configuration descriptors
     */
    Collection<IBuildConfigurationDescriptor> buildConfigurationDescriptors();

    /**
     * Return a new build configuration descriptor,
     * 
     * @return
     */
    IBuildConfigurationDescriptor createBuildConfiguration();

    /**
     * Given a stock configuration, create the equivalent buld configuration descriptor for this project descriptor.
     * 
     * @param stockConfiguration
     *                               the stock configuration providing the initial settings used for the build configuration.
     * @return the newly created build configuration descriptor
     */
    IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IStockConfiguration stockConfiguration);

    /**
     * Given a stock configuration descriptor, create the equivalent buld configuration descriptor for this project descriptor.
     * 
     * @param stockConfigurationDescriptor
     *                                         the stock configuration descriptor providing the initial settings used for the build configuration.
     * @return the newly created build configuration descriptor
     */
    IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IStockConfigurationDescriptor stockConfigurationDescriptor);

    /**
     * Sets the current build configuration to a given descriptor.
     * 
     * @param descriptor
     */
    void setCurrentConfigurationDescriptor(IBuildConfigurationDescriptor descriptor);

    /**
     * Sets the project type that this descriptor represents.
     * 
     * @param projectType
     *                        the project type
     */
    void setProjectType(IProjectType projectType);

    /**
     * Sets the project type id.
     * 
     * @param projectTypeId
     */
    void setProjectTypeId(String projectTypeId);

    /**
     * Initializes the handle to the project that will be created.
     * 
     * @return a new project handle with the information in the descriptor
     * @throws CoreException
     */
    IProjectHandle initializeProjectHandle() throws CoreException;

    /**
     * Sets the kit id.
     * 
     * @param kit
     */
    void setKitId(String kit);

    /**
     * Sets the part id.
     * 
     * @param part
     *             the part for which the descriptor is compatible.
     */
    void setPartId(String part);

    /**
     * Sets the SDK id
     * 
     * @param sdk
     */
    void setSdkId(String sdk);

    /**
     * Sets the toolchain id.
     * 
     * @param toolchain
     *                      toolchain compatible with this project type
     */
    void setToolchainId(String toolchain);

    /**
     * Sets the build artifact type.
     * 
     * @param type
     */
    void setBuildArtifactType(BuildArtifactType type);
}
