/*
 * Manages toolchain descriptors and entities on top of the generic versioned manager, backed by a
 * toolchain registry fed by extensions and detectors. The factory methods choose the mode.
 * Production excludes test plug-ins, while the testing variants keep only test plug-ins or apply a
 * given filter, and they reset the manager and start its extensions immediately. Compatibility
 * checks read the toolchainCompatibility descriptor property, and a lone placeholder no-toolchain
 * entry counts as empty state.
 */
package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseVersionedManager;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Controller class for managing toolchains.
 */
@SuppressWarnings("restriction")
public class ToolchainManager extends BaseVersionedManager<IToolchainDescriptor, IToolchain> implements
        IToolchainManager {

    public static final String TOOLCHAIN_PROVIDER_ELEMENT = "toolchainProvider";
    public static final String TOOLCHAIN_DETECTOR_ELEMENT = "toolchainDetector";

    /**
     * Does not reset the manager or start its extension manager, unlike the testing factories.
     */
    public static ToolchainManager create() {
        return new ToolchainManager(false, new ExcludeTestPluginsFilter());
    }
    
    /**
     * Test managers are reset and have their extension manager started before they are returned.
     */
    public static ToolchainManager createForTesting() {
        final ToolchainManager tcMgr = new ToolchainManager(true, new OnlyTestPluginsFilter());
        tcMgr.reset();
        tcMgr.getExtensionManager().startup();
        return tcMgr;
    }
    
    /**
     * Same as createForTesting, but with a caller-supplied configuration element filter.
     */
    public static ToolchainManager createWithFilterForTesting(ITypedFilter<IConfigurationElement> filter) {
        final ToolchainManager tcMgr = new ToolchainManager(true, filter);
        tcMgr.reset();
        tcMgr.getExtensionManager().startup();
        return tcMgr;
    }
    
    protected ToolchainManager(boolean testMode, ITypedFilter<IConfigurationElement> filter) {
        // Links the toolchain registry and its factory, applies the filter and test mode, and
        // reads providers from toolchainProvider extension elements.
        super(ManagerConfigFactory.forRegistryAndEntity(ToolchainRegistry.createFactory(), IToolchain.class)
                .isTestMode(testMode)
                .withSyncLabel("Scanning toolchains...")
                .withConfigurationElementFilter(filter)
                .withRegistry(ToolchainRegistry.class)
                .withProviderExtensionElement(TOOLCHAIN_PROVIDER_ELEMENT)
                .createExtensionBackedManagerConfig());
    }

    @Override
    public IToolchainDescriptor createDescriptor() {
        return new ToolchainDescriptor();
    }

    @Override
    public IToolchainDescriptor createDescriptor(MDescriptor desc) {
        return new ToolchainDescriptor(desc);
    }
    
    @Override
    public boolean isCompatibleWithToolchain(IToolchainDescriptor desc, String otherToolchainId) {
        // The descriptor's toolchainCompatibility property decides whether the other toolchain ID
        // is accepted.
        return Compatibility.fromProperty(desc, "toolchainCompatibility").isCompatibleWith(
                otherToolchainId);
    }


    @Override
    public IToolchainDescriptor[] getCompatibleToolchainDescriptors(
            IToolchainDescriptor desc) {
        // Builds the query from the same property with this manager as source, then collects the
        // matching descriptors from this manager.
        ICompatibilityQuery<IToolchainDescriptor> query = Compatibility.fromProperty(desc, "toolchainCompatibility", this);
        return query.<IToolchainDescriptor>getCompatibleDescriptors(this); // NOSONAR
    }
    
    @Override
    protected boolean isStateEmpty() {
        // The state also counts as empty when the only enabled entity
        // is the placeholder "no toolchain" entry.
        if (!super.isStateEmpty() && 
                (enabledEntities.size() != 1 || !"com.pelnelio.ide.project.core.noToolChain:0.0.0".equals(enabledEntities.iterator().next()))) { //$NON-NLS-1$
            return false;
        }
        return true;
    }
    

}
