/*
 * Template variant of the stock provider with its own singleton. For a writeable descriptor it
 * fills the template context's map with project variables, then build-configuration variables from
 * the project descriptor, then from its current configuration if one exists. For a project handle
 * it passes no location URI, so location falls back to the existing project or workspace root.
 */
package com.pelnelio.ide.internal.api.project.core;

/** More comprehensive template variable provider used for creating a project template */
public class StockTemplateVariableProvider extends ProjectStockVariableProvider {
	private StockTemplateVariableProvider() {}
	
	public static StockTemplateVariableProvider INSTANCE = new StockTemplateVariableProvider(); 

	/**
	 * The configuration pass runs last, so its part, SDK and toolchain entries overwrite
	 * same-named ones from the project-level pass.
	 */
	public void setProjectTemplateVariables(IWriteableProjectDescriptor projectDesc, ITemplateContext context) {
			commonSetProjectVariables(projectDesc.getProject(), projectDesc.getProjectDescriptionLocationURI(), 
					context.getVariableMap() );
			commonSetBuildConfigVariables(projectDesc, context.getVariableMap());
			IBuildConfigurationDescriptor config = projectDesc.getCurrentConfigurationDescriptor();
			if ( config != null ) 
				commonSetBuildConfigVariables(config, context.getVariableMap());
	}
	
	public void setProjectTemplateVariables(IProjectHandle projectHandle, ITemplateContext context) {
		commonSetProjectVariables(projectHandle.getProject(),null, context.getVariableMap());
		commonSetBuildConfigVariables(projectHandle.getCurrentConfiguration().getDescriptor(), context.getVariableMap());
	}
}
