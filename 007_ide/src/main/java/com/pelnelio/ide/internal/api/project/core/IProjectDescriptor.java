package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.ScriptReferenced;

import java.net.URI;

import org.eclipse.core.resources.IProject;

/**
 * This interface represents the interface to a description of a project. User-specific preferences
 * are stored in the user workspace metadata.
 *
 */
@ScriptReferenced
public interface IProjectDescriptor extends ISelectableDescriptor {
    /**
     * BuildConfigurationDescriptor.getAdapter reaches the manager through this parent descriptor.
     */
    IProjectManager getProjectManager();
    void setProjectManager(IProjectManager projectManager);

    IProjectType getProjectType();
    
	URI getProjectDescriptionLocationURI();

    /**
     * Get all of the build configurations available in this project descriptor.
     */
    IBuildConfigurationDescriptor[] getBuildConfigurationDescriptors();

    /**
     * This gets the current selected configuration.
     */
    IBuildConfigurationDescriptor getCurrentConfigurationDescriptor();

    /**
     * Lookup is by id here and by name in the next method; the two keys are different.
     */
    IBuildConfigurationDescriptor findBuildConfiguration(String id);
	IBuildConfigurationDescriptor findBuildConfigurationByName(String name);

	/**
	 * This specifies the type of build artifact that this project produces. Although each build configuration may
	 * produce only one type of artifact, the project itself may include multiple build configuration whose
	 * combined products match the type of a build artifact.
	 */
	BuildArtifactType getBuildArtifactType();

	IProject getProject();

    /**
     * getId returns the constant name and getName returns the id field. Each id equals its
     * constant's name, so both give the same text.
     */
    public enum BuildArtifactType implements IDescribable {
        EXE ("EXE", "Executable", "This artifact type represents a standalone binary image."),
        STATIC_LIB("STATIC_LIB", "Static Library", "This artifact type represents an archive of object files that can be linked against object files to make an executable.");

        private String id;
        private String descr;
        private String label;

         /**
          * The parameters are in the order id, label, description, which is not the order of the
          * fields above.
          */
         BuildArtifactType(String id, String label, String descr) {
            this.id = id;
            this.label = label;
            this.descr = descr;
        }

		@Override
        public String getId() {
			return toString();
        }
        
		@Override
		public String getName() {
 			return id;
		}

		@Override
        public String getLabel() {
			return label;
        }

		@Override
        public String getDescription() {
			return descr;
        }
    }
}
