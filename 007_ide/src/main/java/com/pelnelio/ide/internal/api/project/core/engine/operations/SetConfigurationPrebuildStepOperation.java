package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

/**
 * Capture specification of the pre-build step for one of the build
 * configurations managed in the project descriptor.  We will set this value
 * only if its configuration is selected during the project engine operation.
 */
public class SetConfigurationPrebuildStepOperation extends BaseProjectEngineOperation
	implements IConfigurationScopeEngineOperation
{
	private String buildConfig;

	private String prebuildStep;
	
	
	public SetConfigurationPrebuildStepOperation(IProjectEngineSession session, String buildConfig,
			String cmd)
	{
		super(session);
		this.buildConfig = buildConfig;
		// Stored as given, unlike the output base name, which is resolved at construction; null or
		// empty passes through as is.
		this.prebuildStep = cmd;
	}


    /**
	 * Provide the specification of the target build configuration.
	 */
	@Override
	public String getBuildConfiguration()
	{
		return buildConfig;
	}
	
	/**
	 * Provide the specification of the prebuild command to be set.
	 */
	public String getPrebuildStep()
	{
		return prebuildStep;
	}


}
