/*
 * Registry of toolchain descriptors loaded from toolchainSupport extensions and the
 * toolchainDetector, persisting both transient and detected descriptors under the toolchainManager
 * preference scope. A descriptor is accepted only if the base checks pass and its installationPath
 * points to an existing location, or, when that property is absent, only while JUnit tests run.
 * Compatibility between toolchain IDs goes through an adapter that also matches by ID suffix.
 */
package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedVersionedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainDescriptor;

import java.io.File;
import java.net.URI;

public class ToolchainRegistry extends BaseExtensionBackedVersionedRegistry<IToolchainDescriptor> {
    
    protected static final String PREF_SCOPE = "toolchainManager/"; //$NON-NLS-1$
    protected static final String TOOLCHAIN_SUPPORT_EXTENSION_NAME = "toolchainSupport";
    private static final String TOOLCHAIN_DESCRIPTOR_ELEMENT = "toolchainDescriptor";

    public ToolchainRegistry(IExtensionBackedRegistryConfig<IToolchainDescriptor> config) {
        super(config);
    }

    /**
     * Package-private; the toolchain manager passes this factory into its own manager
     * configuration.
     */
    static RegistryConfigFactory<IToolchainDescriptor> createFactory() {
        return RegistryConfigFactory.forDescriptor(IToolchainDescriptor.class, ToolchainDescriptor.class)
                .forBundle(Activator.ID)
                .persistTransientDescriptors(true) 
                .persistDetectedDescriptors(true)
                .withPreferenceScope(PREF_SCOPE)
                .withDetector("toolchainDetector", "Scanning toolchains...")
                .withExtensionName(TOOLCHAIN_SUPPORT_EXTENSION_NAME)
                .withExtensionDescriptorElement(TOOLCHAIN_DESCRIPTOR_ELEMENT, "toolchain");
    }
    
    @Override
    protected boolean verifyDescriptor(IToolchainDescriptor descr) {
        if (!super.verifyDescriptor(descr)) {
            return false;
        }
        // Cast without a check, so the property must hold a URI; a value of another type fails
        // with ClassCastException.
        URI instPath = (URI) descr.getProperty("installationPath");
        // Without an installation path, the descriptor is only accepted
        // while JUnit tests are running.
        if (instPath == null) {
            return DevModeUtils.isJUnitRunning();
        }
        // new File(URI) needs an absolute file: URI and throws IllegalArgumentException otherwise.
        File loc = new File(instPath);
        if (!loc.exists()) {
            // Installation location does not exist.
            return false;
        }
        return true;
    }
    
    @Override
    public boolean registerDescriptor(IToolchainDescriptor desc) {
        // utility check to ensure that Debug and Release are not registered
        // as toolchains. We would then see them in the number of toolchains.
        assert(!desc.getLabel().equals("Debug") && !desc.getLabel().equals("Release"));
        // The assertion that rejects the labels Debug and Release runs only when assertions are
        // enabled.
        return super.registerDescriptor(desc);
    }

    @Override
    protected IDescriptorCompatibilityAdapter<IToolchainDescriptor> 
            createDescriptorCompatibilityAdapter() {
        return new ToolchainManagerCompatibilityAdapter();
    }

}
