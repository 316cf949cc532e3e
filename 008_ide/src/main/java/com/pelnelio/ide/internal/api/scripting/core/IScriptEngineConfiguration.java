package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

@NoScript
public interface IScriptEngineConfiguration {
    void setScriptFilePath(IPath scriptPath);
    IPath getScriptFilePath();

    /**
     * Arguments are null until set; BaseScriptEngineConfiguration stores the array without copying
     * it.
     */
    void setScriptArguments(String[] args);
    String[] getScriptArguments();

    /**
     * BaseScriptEngineConfiguration returns a new array in insertion order and ignores duplicate
     * paths passed to addUserLibraryPath.
     */
    IPath[] getUserLibraryPaths();
    void setUserLibraryPaths(IPath[] libraryPaths);
    void addUserLibraryPath(IPath libraryPath);
    
    IPath getWorkingDirectory();
    void setWorkingDirectory(IPath workingDir);

    /**
     * Returns the bundle object used for the context in which to search for additional resources,
     * such as libraries.
     */
    Bundle getContextBundle();
    /**
     * The bundle is only stored here; nothing in this configuration reads it.
     */
    void setContextBundle(Bundle bundle);
    
    /**
     * Returns the script monitors of this configuration, in the order in which they
     * were added.
     */
    IScriptMonitor[] getScriptMonitors();
    
    /**
     * Adds a script monitor to the configuration. Null monitors are ignored.
     */
    void addScriptMonitor(IScriptMonitor scriptMonitor);

    /**
     * This method will replace the configuration's script monitor list with the values
     * in the method's argument.
     */
    void setScriptMonitors(IScriptMonitor[] scriptMonitors);

    /**
     * Represents a convenience method that instantiates a script console monitor
     * provider extension to provide a console (a script monitor) for the supplied arguments.
     * <p/>
     * Only the first found script console monitor provider will provide scripts 
     * a script console monitor
     */
    IScriptMonitor createConsoleScriptMonitor(boolean liveForever, boolean newConsole, String consoleName);
}
