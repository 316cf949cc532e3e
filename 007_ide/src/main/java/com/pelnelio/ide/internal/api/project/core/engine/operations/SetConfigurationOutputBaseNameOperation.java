package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

/**
 * Capture specification of the output base name (i.e., output filename less extension) for one of the build
 * configurations managed in the project descriptor.  We will set this value only if its configuration is
 * selected during the project engine operation.
 */
public class SetConfigurationOutputBaseNameOperation extends BaseProjectEngineOperation 
	implements IConfigurationScopeEngineOperation
{
    private String buildConfig;

    private String outputBaseName;
    
    
    public SetConfigurationOutputBaseNameOperation(IProjectEngineSession session, String buildConfig,
            String baseNamePattern)
    {
        super(session);
        this.buildConfig = buildConfig;
        
        // The pattern is resolved once, here, against the named configuration; later model or
        // descriptor changes do not update getOutputBaseName.
        this.outputBaseName = session.getProjectModel().resolveOutputBaseFilename(baseNamePattern,
                session.getProjectDescriptor().findBuildConfiguration(buildConfig));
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
	 * Provide the resolved output base name to be set.
	 */
	public String getOutputBaseName()
	{
		return outputBaseName;
	}


}
