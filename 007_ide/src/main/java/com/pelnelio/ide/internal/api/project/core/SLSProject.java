/*
 * Static helpers for one project nature and for project-scoped preferences. The nature ID is built
 * from the plug-in ID, and adding or removing the nature is delegated to NatureUtils. Preference
 * helpers read and write a named node in the project's scope, with setProjectPreference flushing
 * after each write.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.project.core.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class SLSProject {
	
	public static final String SLS_PROJECT_NATURE_ID = Activator.ID + ".SLSProjectNature"; //$NON-NLS-1$
	
	/**
	 * isOpen is checked before hasNature, which throws for a closed project; null projects, closed
	 * projects and CoreExceptions all yield false, the last one also being logged.
	 */
	public static boolean isSLSProject(IProject project) {
		try {
			if (project != null && project.isOpen() && project.hasNature(SLS_PROJECT_NATURE_ID)) {
				return true;
			}
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		return false;
	}

	public static void addSLSNature(IProject project, IProgressMonitor mon) throws CoreException {
		NatureUtils.addNature(project, SLS_PROJECT_NATURE_ID, mon);
	}

	public static void removeSLSNature(IProject project, IProgressMonitor mon) throws CoreException {
		NatureUtils.removeNature(project, SLS_PROJECT_NATURE_ID, mon);
	}	

	/*
	 * Get and set project preferences (if available)
	 */
	public static void setProjectPreference( IProject project, String nodeId, String preferenceId, String stringValue) {
		IScopeContext projectScope = new ProjectScope(project);
		IEclipsePreferences preferences = projectScope.getNode(nodeId);
		if ( preferences != null ) {
			preferences.put(preferenceId, stringValue);
			try {
				// Flushing persists the value to the project's preference store; a failure is only
				// logged, so the caller is not told.
				preferences.flush();
			} catch (BackingStoreException e) {
				Activator.reporter.logException(e); 					
			}
		}
	}

	/**
	 * Returns null when the key has no stored value.
	 */
	public static String getProjectPreference( IProject project, String nodeId, String preferenceId) {
		IScopeContext projectScope = new ProjectScope(project);
		IEclipsePreferences preferences = projectScope.getNode(nodeId);
		if ( preferences != null ) 
			return preferences.get(preferenceId, null);
		else 
			return null;
	}
}
