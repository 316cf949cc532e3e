package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.internal.api.project.core.IProjectHandle;

/**
 * Internal extensions to the {@link IProjectManager} interface for use by stock definitions.
 * This is not a formal API and is subject to change.
 *
 */
public interface IProjectManagerInternal {

	/**
	 * Convenience function to fire a change event for the current build configuration
	 * of the specified project handle.
	 *
	 * @param projectHandle
	 * @param prevId
	 * @param curId
	 */
	void fireCurrentBuildConfigurationChanged(IProjectHandle projectHandle, String prevId, String curId);

	/**
	 * Let the {@link IProjectManager} know that a given {@link IProjectHandle} has been invalidated.
	 * @param handle
	 */
	void flushHandle(IProjectHandle handle);

}
