/*
 * Gives lazy, once-only access to the project manager. The first call to manager() creates it,
 * registers its project-type registry with the activator's extension registry and starts that
 * registry's extension manager. Later calls return the same instance.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.ProjectManager;
import com.pelnelio.ide.internal.project.core.ProjectTypeRegistry;

public class Project {

	private Project() {
	}

	/**
	 * JVM class initialization runs once and is thread-safe, so loading this holder creates the
	 * manager exactly once.
	 */
	private static class SingletonHolder {
		private static final IProjectManager INSTANCE = ProjectManager.create();
		static {
			// The static block runs after INSTANCE's initializer, so the manager exists here; the
			// cast assumes ProjectManager's registry is a ProjectTypeRegistry.
			ProjectTypeRegistry projectTypeRegistry = (ProjectTypeRegistry) INSTANCE.getProjectTypeRegistry();
			Activator.extRegistry.add(projectTypeRegistry);
			projectTypeRegistry.getExtensionManager().startup();

		}
	}

	/**
	 * 
	 * @return The project manager singleton.
	 */
	@SingletonAccessor
	public static IProjectManager manager() {
		return SingletonHolder.INSTANCE;
	}
	
}
