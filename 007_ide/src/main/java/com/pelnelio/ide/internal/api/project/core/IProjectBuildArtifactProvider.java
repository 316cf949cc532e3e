/*
 * Supplies, as an array, the build artifacts of a given Eclipse project.
 */
package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.resources.IProject;

public interface IProjectBuildArtifactProvider {
	IProjectBuildArtifact[] getProjectBuildArtifacts(IProject project);
}
