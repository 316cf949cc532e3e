package com.pelnelio.ide.project.ui.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;

import org.eclipse.core.runtime.CoreException;

/**
 * Scripting module exposing workbench actions under the name and version below.
 */
public interface ISLSWorkbenchModule extends IScriptModule {
	public static final String NAME = "workbench";
	public static final int VERSION = 0;
	/**
	 * Perspective ids that can be passed to switchPerspective; only the debug id belongs to
	 * Eclipse itself, the others are com.pelnelio ids.
	 */
	public static final String PERSPECTIVE_DEVELOPMENT = "com.pelnelio.ide.ui.MCUDevelopmentPerspective";
	public static final String PERSPECTIVE_DEBUG = "org.eclipse.debug.ui.DebugPerspective";
	public static final String PERSPECTIVE_SIMPLICITY = "com.pelnelio.studio.launcher.ui.application.perspective";
	public static final String PERSPECTIVE_COMMANDER = "com.pelnelio.studio.commander.ui.CommanderPerspective";
	public static final String PERSPECTIVE_HWCONF = "com.pelnelio.ide.halconf.ui.perspective";
	
	/**
	 * Open the given resource in the workbench.
	 * @param resource the resource to open
	 * @throws CoreException
	 */
	public abstract void openResource(Object resource)
		throws CoreException;

	/**
	 * @return the id of the current perspective
	 * @throws CoreException
	 */
	public abstract String getCurrentPerspective()
		throws CoreException;
	
	/**
	 * Switch perspective in the workbench.
	 * @param id the perspective id
	 * @throws CoreException
	 */
	public abstract void switchPerspective(String id)
		throws CoreException;
	
	/**
	 * Activate the active workbench window.
	 */
	public abstract void activateWorkbenchWindow();
	
    /**
     * Called at the end of the workbench session.
     */
    public abstract void shutdown();
}
