/*
 * Records, for each driver installer, whether its installation check has already run. It keeps a
 * boolean flag in Eclipse configuration-scope preferences, under a node named after the
 * installer's label.
 */
package com.pelnelio.ide.internal.api.drivers.core;

import com.pelnelio.ide.internal.drivers.core.Activator;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public abstract class BaseDriversDetectorHandler extends BaseDriversInstallerHandler implements
        IDriversDetectorHandlerAdapter {
    
    /**
     * Parent node path for every installer's flag; the label segment is appended below it.
     */
    protected static final String PREF_SCOPE = "DriversInstaller/";
    
    protected static final String HAS_CHECKED_INSTALLED = "hasCheckedInstallation";
    
    public BaseDriversDetectorHandler() {
        super();
    }

    @Override
    public boolean getCheckInstalledPreference() {
        Preferences prefs = getPreferences();
        // The flag reads false until setCheckInstalledPreference has stored it for this label.
        return prefs.getBoolean(HAS_CHECKED_INSTALLED, false);
    }

    @Override
    public void setCheckInstalledPreference() {
        Preferences prefs = getPreferences();
        prefs.putBoolean(HAS_CHECKED_INSTALLED, true);
        try {
            // Flushing writes the flag to the backing store; a failure is only logged, so callers
            // are not told.
            prefs.flush();
        } catch (BackingStoreException e) {
            Activator.reporter.logError("failed to save driver installer preferences", e);
        }
    }
    
    protected Preferences getPreferences() {
        IEclipsePreferences pluginPrefs = ConfigurationScope.INSTANCE.getNode(Activator.ID);
        if (pluginPrefs == null) {
            return null;
        }
        // Spaces in the label become underscores, so the label "USB Serial" gives the node
        // "DriversInstaller/USB_Serial/".
        return pluginPrefs.node(PREF_SCOPE + getLabel().replaceAll(" ", "_") + "/");
    }

}
