package com.pelnelio.ide.internal.api.drivers.core;

public interface IDriversDetectorProvider extends IDriversInstallerProvider{

    /**
     * Creates a detector, which is also usable as an installer handler.
     */
    IDriversDetectorHandlerAdapter createDriverDetector();

    /**
     * The version of the drivers the installer bundles, or null when the provider does not know it.
     */
    default String getCurrentBundledVersion() {
        return null;
    }

}
