/*
 * Ties a reset-module-references request to one build configuration string, which is exposed
 * through the IConfigurationScopeEngineOperation contract and echoed by toString.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

public class ResetModuleReferencesOperation extends BaseProjectEngineOperation 
	implements IConfigurationScopeEngineOperation
{
    private String buildConfig;


    public ResetModuleReferencesOperation(IProjectEngineSession session, String buildConfig)
    {
        super(session);
        this.buildConfig = buildConfig;
    }


    /**
	 * Provide the specification of the target build configuration.
	 */
    @Override
	public String getBuildConfiguration()
    {
        return buildConfig;
    }


    @Override
    public String toString()
    {
        // For a buildConfig of Debug this yields ResetModuleReferencesOperation: <Debug>, and a
        // null configuration prints as <null>.
        return "ResetModuleReferencesOperation: <" + buildConfig + ">";
    }
    
    
}
