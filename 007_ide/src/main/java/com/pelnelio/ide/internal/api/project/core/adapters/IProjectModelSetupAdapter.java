package com.pelnelio.ide.internal.api.project.core.adapters;

import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is a adapter or plugin extension interface that is used to configure
 * <code>IProjectModel</code> engines.  This interface allows SDK
 * providers to add configuration settings and include data to individual 
 * project build configurations.
 */
public interface IProjectModelSetupAdapter {

	/**
	 * This method is called after creating a new project or importing an
	 * existing project.  The {@code modelConfig} parameter contains the
	 * configuration which describes the filters, include paths and other
	 * project build settings that will be applied to the configuration
	 * being processed ({@code buildCfg}). This assumes that the Studio IDE
	 * {@code IProjectModel} engine has already processed the build configuration
	 * and applied the compiler, linker, assembler, etc., tool settings
	 * provided by the user (via the import wizard) or provided in the project
	 * template file used to create the project.  The {@code IProjectModelSetupAdapter}
	 * interface allows the chip family SDK provider to add custom definitions
	 * and settings to the given {@code modelConfig}.  This method is called
	 * during the configuration step of creating or importing a new project. 
	 * @param buildCfg - the build configuration to be adapted.
	 * @param engine - the Studio IDE engine used to process the build configuration.
	 * @param modelConfig - the build configuration created by the
	 * {@code IProjectModel} engine after the engine has processed the build
	 * configuration.
	 * @param monitor - the process monitor object used to inform the user
	 * of the project creation progress.
	 * @throws CoreException - an exception is thrown to signal to the user that
	 * a problem has occurred during this adaptation process that requires
	 * the project creation process to abort.
	 */
	public void setupProjectModel(IBuildConfiguration buildCfg, IProjectModel engine,
			MConfiguration modelConfig, IProgressMonitor monitor)
			throws CoreException;

	/**
	 * Allows the SDK to transform path segments to those relative to the
	 * project root path.  For example, if the project is imported from an
	 * Ipso Studio project, the import wizard will replace the Ipso Studio
	 * %sdkdir% variable to a path segment relative to the Eclipse IDE
	 * workspace root folder.  An example of this transformation is:
	 * <pre>
	 * 		..\..\..\..\..\..\<em>sdk</em>\platform\Connect_Stack\include\
	 * </pre>
	 * <p/>
	 * The Silicon Labs SDK provider can use the
	 * {@code IImportProjectDescriptor.getExternalSdkPath()} method to
	 * ask for the path to the SDKs installation root and generate the
	 * path that would allow the IDE to correctly find this resource.  For 
	 * example, it may generate a path such as:
	 * <pre>
	 * 		SimplicityStudio_vX\<em>SDKs</em>\platform\Connect_Stack\include\
	 * </pre>
	 * @param importDesc - the project description object used to configure
	 * the newly created Eclipse project using information from the project
	 * import file and the user's current Eclipse workspace environment.
	 * @param ref - the path string to be converted to a project relative
	 * path.
	 * @return <code>String</code> - the project relative path or the
	 * same path passed to the method if the path does not qualify to be
	 * transformed.
	 * @see IImportProjectDescriptor#getExternalSdkPath()
	 */
	public String convertImportedExternalPath(IImportProjectDescriptor importDesc, String ref);
}
