package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The configuration which is given to the constructor of an
 * {@link IDescriptorManager}.
 *
 */
public interface IDescriptorManagerConfig<Descriptor extends IDescriptor> extends IRegistryConfig<Descriptor> {

    /**
     * Return a filter that can be used to check whether an element is
     * a 'descriptor' element.
     */
    public ITypedFilter<IConfigurationElement> getConfigurationElementFilter();

    /**
     * This method should return the extension name that defines the element that will be used by the provider
     * that holds the collection of descriptors.
     */
    public String getExtensionName();

    /**
     * Create a {@link IRegistry} for the manager using the specified
     * {@link IExtensionManager}.
     * @return an initialized IRegistry instance
     */
    public IRegistry<Descriptor> createRegistry(IExtensionManager extensionManager);

    /**
     * @return a human readable text to be displayed during synchronizing the registry
     */
    public String getSyncJobLabel();

}
