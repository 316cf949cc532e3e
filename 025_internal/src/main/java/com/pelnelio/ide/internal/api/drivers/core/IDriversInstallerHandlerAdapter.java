/*
 * Driver installer contract: installDrivers reports its outcome as an IStatus, and getLabel names
 * the installer in messages.
 */
package com.pelnelio.ide.internal.api.drivers.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IDriversInstallerHandlerAdapter extends IAdaptable {

    public IStatus installDrivers(IProgressMonitor monitor);

    /**
     * BaseDriversInstallerHandler launches this path by default.
     */
    public IPath getInstallerLocation();

    public String getLabel();
    
}
