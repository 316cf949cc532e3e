/*
 * Holds the settings a script engine is built from: script file path, arguments, working
 * directory, context bundle, user library paths and script monitors. It can also build a console
 * monitor from a registered extension. The library path and monitor lists are kept internally, and
 * their getters return new arrays rather than the lists themselves.
 */
package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.scripting.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BaseScriptEngineConfiguration implements IScriptEngineConfiguration {
    private IPath scriptPath;
    private String[] scriptArgs;
    /**
     * Kept in insertion order; addUserLibraryPath skips paths already present, but
     * setUserLibraryPaths copies the array as given, duplicates included.
     */
    private List<IPath> libraryPaths = new ArrayList<IPath>(1);
    private IPath workingDir;
    private Bundle bundle;
    /**
     * Kept in the order added, which getScriptMonitors preserves.
     */
    private List<IScriptMonitor> scriptMonitors = new ArrayList<IScriptMonitor>();
    
    public IPath getScriptFilePath() {
        return scriptPath;
    }
    public void setScriptFilePath(IPath scriptPath) {
        this.scriptPath = scriptPath;
    }
    public String[] getScriptArguments() {
        return scriptArgs;
    }
    public void setScriptArguments(String[] args) {
        this.scriptArgs = args;
    }
    public IPath getWorkingDirectory() {
        return workingDir;
    }
    public void setWorkingDirectory(IPath workingDir) {
        this.workingDir = workingDir;
    }
    public Bundle getContextBundle() {
        return bundle;
    }
    public void setContextBundle(Bundle bundle) {
        this.bundle = bundle;
    }
    public IPath[] getUserLibraryPaths() {
        return libraryPaths.toArray(new IPath[libraryPaths.size()]);
    }
    public void setUserLibraryPaths(IPath[] dirPaths) {
        // Clears first so the stored list matches the supplied array exactly rather than being
        // appended to.
        libraryPaths.clear();
        libraryPaths.addAll(Arrays.asList(dirPaths));
    }
    public void addUserLibraryPath(IPath dirPath) {
        // The check relies on the equals method of IPath.
        if (!libraryPaths.contains(dirPath)) {
            libraryPaths.add(dirPath);
        }
    }
    public IScriptMonitor[] getScriptMonitors() {
        return scriptMonitors.toArray(new IScriptMonitor[scriptMonitors.size()]);
    }
    public void addScriptMonitor(IScriptMonitor scriptMonitor) {
        if (scriptMonitor != null) {
            scriptMonitors.add(scriptMonitor);
        }
    }
    public void setScriptMonitors(IScriptMonitor[] scriptMonitors) {
        this.scriptMonitors.clear();
        this.scriptMonitors.addAll(Arrays.asList(scriptMonitors));
    }
    
    /**
     * Only the first element named scriptConsoleProvider is tried. On success its monitor is
     * returned at once, so any later providers are never looked at. If the first provider fails,
     * the error is logged and each later provider is only logged and skipped. For example, with
     * providers A (failing) and B, A's error is logged, B is logged as extra, and null is
     * returned.
     */
    public IScriptMonitor createConsoleScriptMonitor(boolean liveForever, boolean newConsole, String consoleName) {
        IConfigurationElement[] ces = Platform.getExtensionRegistry().getConfigurationElementsFor(Activator.ID, "internalScriptSupport");
        boolean foundOne = false;
        IScriptMonitorProvider provider = null;
        for (IConfigurationElement el : ces) {
            if (el.getName().equals("scriptConsoleProvider")) {
                if (!foundOne) {
                    foundOne = true;
                    try {
                        provider = (IScriptMonitorProvider) el.createExecutableExtension("class");
                        return provider.createMonitor(liveForever, newConsole, consoleName);
                    } catch (CoreException e) {
                        Activator.reporter.logError("Failed to create a console for script", e);
                    }
                } else {
                    Activator.reporter.logError("more than one internalScriptingSupport extension found; ignoring all but first");
                }
            }
        }

        // Reached when no provider element exists or the first one threw a CoreException.
        return null;
    }
}
