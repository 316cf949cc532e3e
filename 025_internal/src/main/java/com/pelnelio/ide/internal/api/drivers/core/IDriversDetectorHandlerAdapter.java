/*
 * Adds an installation check, plus a flag for recording that the check has run.
 */
package com.pelnelio.ide.internal.api.drivers.core;

public interface IDriversDetectorHandlerAdapter extends IDriversInstallerHandlerAdapter {
    
    public boolean getCheckInstalledPreference();
    
    public void setCheckInstalledPreference();
    
    public boolean checkInstallation();

}
