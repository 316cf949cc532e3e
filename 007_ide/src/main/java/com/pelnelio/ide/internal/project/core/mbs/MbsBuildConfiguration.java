package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.project.core.BaseBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IBuildSettings;
import com.pelnelio.ide.internal.api.project.core.NullBuildSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;

/**
 * Build configuration of a {@link MbsProjectHandle}. Its build settings (source folders,
 * exclusions, include paths, macros, libraries, module references, pre/post build steps and
 * output name) are kept in an {@link MConfiguration} saved with the project.
 */
public class MbsBuildConfiguration extends BaseBuildConfiguration {

	private final MConfiguration settings;

	public MbsBuildConfiguration(MbsProjectHandle projectHandle, IBuildConfigurationDescriptor desc, MConfiguration settings) {
		super(projectHandle, desc);
		this.settings = settings;
	}

	/** The settings the engine operations write and the builder reads. */
	public MConfiguration getSettings() {
		return settings;
	}

	/**
	 * Clearing drops every setting the engine writes, so an update from a model leaves only the
	 * settings that model holds.
	 */
	@Override
	public IBuildSettings getBuildSettings() {
		return new NullBuildSettings(getProjectHandle()) {
			@Override
			public void clearBuildSettings() {
				settings.getSourceFolders().clear();
				settings.getExcludedPaths().clear();
				settings.getIncludePaths().clear();
				settings.getMacroDefinitions().clear();
				settings.getLibraryPaths().clear();
				settings.getLibraryFiles().clear();
				settings.getModules().clear();
				settings.setOutputFileBase(null);
				settings.setPrebuildStep(null);
				settings.setPostbuildStep(null);
				getDescriptor().getAdditionalStockOptions().clear();
			}
		};
	}
}
