package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Utilities for creating projects.
 * 
 */
public class ProjectCreationUtils {

    /**
     * This class holds static helpers only and is never instantiated.
     */
    private ProjectCreationUtils() {

    }

    /**
     * Formats the project description location to make it null when it is in the default location in the workspace.
     * Otherwise, it uses the absolute file location. Sets the resulting location on the project description.
     * 
     * @param description
     *            the project description to set the location on
     * @param projectDesc
     *            the project descriptor providing the configured location
     * @param project
     *            the project handle for the project to be created
     */
    public static void formatProjectDescriptionLocation(IProjectDescription description,
        IWriteableProjectDescriptor projectDesc, IProject project) {
        URI projectLocation;
        projectLocation = projectDesc.getProjectDescriptionLocationURI();
        if (projectLocation != null) {
            // Rebuilding through File gives the same URI form as the default location below, so
            // equals() can match them. new File(URI) throws IllegalArgumentException unless the
            // URI is an absolute file: URI.
            projectLocation = new File(projectDesc.getProjectDescriptionLocationURI()).toURI();
        }
        // The default location is the workspace root plus the project name, for example /ws plus
        // demo gives /ws/demo.
        IPath baseLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(project.getName());
        URI defaultProjectLocation = baseLoc.toFile().toURI().normalize();

        if (projectLocation != null && projectLocation.normalize().equals(defaultProjectLocation)) {
            // If the configured project location is the default location
            // inside the workspace, null it out.
            projectLocation = null;
        }
        // the default location in the workspace is java.net.URI file:/path_to_workspace/project_name/
        description.setLocationURI(projectLocation);
    }
}
