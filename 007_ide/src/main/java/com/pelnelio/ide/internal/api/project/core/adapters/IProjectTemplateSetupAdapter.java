package com.pelnelio.ide.internal.api.project.core.adapters;

import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;

import org.eclipse.core.runtime.CoreException;

/**
 * Extension point that lets an SDK provider adjust the template context, build configuration
 * descriptor or template before template processing. The project exists on disk but is not yet an
 * IProject. Throwing CoreException aborts project creation.
 */
public interface IProjectTemplateSetupAdapter {

	/**
	 * This method is called before template processing. The project for
	 * which the template is applied has already been created on the file
	 * system, but is not yet present in the Eclipse workspace as an
	 * <code>IProject</code> object at this stage.
	 * @param tc - the template context object built during the creation
	 * of the project. This is used to determine which project settings
	 * are enabled and how to configure the underlying project engine.
	 * @param buildCfg - the build configuration descriptor used to setup
	 * the initially created project build configuration engine.
	 * @param template - the template describing the project being created
	 * on the file system.
	 * @throws CoreException - an exception is thrown to signal to the user that
	 * a problem has occurred during this adaptation process that requires
	 * the project creation process to abort.
	 */
	public void setupProjectTemplate(ITemplateContext tc,
			IBuildConfigurationDescriptor buildCfg,
			IProjectModelTemplate template)
					throws CoreException;
}
