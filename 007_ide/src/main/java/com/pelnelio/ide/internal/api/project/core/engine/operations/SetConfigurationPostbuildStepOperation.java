package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

/**
 * Capture specification of the post-build step for one of the build
 * configurations managed in the project descriptor.  We will set this value
 * only if its configuration is selected during the project engine operation.
 */
public class SetConfigurationPostbuildStepOperation extends BaseProjectEngineOperation
	implements IConfigurationScopeEngineOperation
{
	private String buildConfig;

	private String postbuildStep;
	
	
	public SetConfigurationPostbuildStepOperation(IProjectEngineSession session, String buildConfig,
			String cmd)
	{
		super(session);
		this.buildConfig = buildConfig;
		// Stored as given, unlike the output base name, which is resolved at construction; null or
		// empty passes through as is.
		this.postbuildStep = cmd;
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
	 * Provide the specification of the postbuild command to be set.
	 */
	public String getPostbuildStep()
	{
		return postbuildStep;
	}


}
