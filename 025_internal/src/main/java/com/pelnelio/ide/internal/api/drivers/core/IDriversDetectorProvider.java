package com.pelnelio.ide.internal.api.drivers.core;

public interface IDriversDetectorProvider extends IDriversInstallerProvider{

    /**
     * Creates a detector, which is also usable as an installer handler.
     */
    IDriversDetectorHandlerAdapter createDriverDetector();
    
}
