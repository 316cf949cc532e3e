package com.pelnelio.ide.internal.api.project.core.utils;

import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.adapters.IStockProjectTemplateFactoryAdapter;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPart;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Static checks for whether C++ can be offered for a project, a part, or a part and SDK pair, plus
 * the language-id property that marks C++ projects.
 */
public class CxxProjectUtils {

	public static String GPPLANGUAGE_ID = "org.eclipse.cdt.core.g++"; //$NON-NLS-1$
	
	public static String LANGUAGE_ID = "languageId";
	
	public static String PROPERTY_SCOPE = "cppProjectCommon";
	
	
	/**
	 * Check if C++ is supported for the active build configuration of the project.
	 * The current part and current SDK both need to support C++.
	 */
	public static boolean supportsCxx(IProject project) {
		if (project != null) {
			try {
				// This throws CoreException for a null, missing, closed or unrecognized project,
				// and that case ends in false.
				IBuildConfiguration config = Project.manager().getActiveBuildConfiguration(project);
				return supportsCxx(config.getPart(), config.getSdk());
			} catch (CoreException e) {
				ExceptionUtils.newMinimalStackException("cannot fetch current part configuration for project " + project.getName());
			}
		}
		return false;
	}	
	
	/**
	 * checks if cpp support is available for a specific part
	 */
	public static boolean supportsCxx(IPart part) {
		if (part != null) {
			// Only the exact, case-sensitive "ARM" family counts, and a null family gives false.
			return "ARM".equals(part.getArchitectureFamily());
		}
		return false;
	}
	
	
	/**
	 * checks if cpp support is available for a specific part and sdk
	 * checks for stock templates and the simple cpp project template
	 */
	public static boolean supportsCxx(IPart part, ISDK sdk) {
		// All four checks below must pass, and any exception while querying the SDK gives false
		// instead of propagating.
		if (part != null && sdk != null) {
			try {			
				IStockProjectTemplateFactoryAdapter adapter = sdk.getAdapter(IStockProjectTemplateFactoryAdapter.class);
				if (adapter != null) {					
					if (adapter.acceptsPart(part))  {
						//must have a stock project template for cpp
						if (TemplateUtils.getSimpleCxxProjectTemplate(sdk, part) != null) {
							//for now we have support for cpp only on ARM parts
							if (supportsCxx(part)) {
								//no item without sdk
								if (!ISDKManager.NONE_SDK_ID.equals(sdk.getId())) {
									return true;								
								} 
							}
						}
					} 
				}
			} catch (Exception e) {
				Activator.reporter.logWarning("cannot fetch current part configuration for part/sdk " + part.getName() + "/" + sdk.getName(), e);
			}
		}
		return false;
	}	
	
	//check if the CC language property is propagated with the import project
	public static boolean hasCCLanguageModelProperty(IImportProjectDescriptor projectDesc) {
		if (projectDesc != null) {
			if (projectDesc.getProjectModel() != null) {
				if (projectDesc.getProjectModel().getProperties() != null) {	
					// Import models store the id under the scoped key
					// "cppProjectCommon.languageId", while new projects use the bare key.
					if (GPPLANGUAGE_ID.equals(projectDesc.getProjectModel().getProperties().get(PROPERTY_SCOPE + "." + LANGUAGE_ID))) {
						return true;
					}					 
				}
			}
		}
		return false;		
	}
	
	public static void addCCLanguageIdProjectProperty(INewProjectDescriptor projectDesc) {
		if (projectDesc!=null) {
			// This is written under the bare "languageId" key, without the PROPERTY_SCOPE prefix.
			projectDesc.setProperty(LANGUAGE_ID, GPPLANGUAGE_ID);
		}		
	}
	
}
