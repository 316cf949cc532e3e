/*
 * Turns each factory request into a new concrete engine operation by passing the caller's
 * arguments, in the same order, to that operation's constructor. The class has no fields, so every
 * call builds a fresh object, and two calls with equal arguments give two distinct operations. The
 * session argument goes first into every constructor, which ties each operation to the session
 * that asked for it. The methods fall into three groups by return type. Error reporting and
 * project-defined modules yield plain project operations, the resource filter yields a project
 * entry operation, and the rest yield configuration-scoped operations keyed by a configuration id.
 * The class is abstract and defines neither shouldEnter nor the folder and file add methods, so a
 * concrete subclass supplies what the interface still requires.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.ResourceFilterInfo;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddIncludePathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryFileSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryPathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddMacroDefinitionSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddModuleReferenceOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectDefinedModuleOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectResourceFilterOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddSourceFolderToConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddToolOptionOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ExcludeResourceFromConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IConfigurationScopeEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEntryEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IncludeResourceIntoConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ReportErrorOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ResetModuleReferencesOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationOutputBaseNameOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPostbuildStepOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPrebuildStepOperation;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Should be used by factories that eventually create to a workspace.
 *
 */
public abstract class BaseWorkspaceOperationFactory implements
        IProjectEngineOperationFactory {

    /**
     * Wraps the IOException raised for contentFile of the given entry into an operation, so the
     * failure travels to a handler's handleReportError instead of being thrown here.
     */
    @Override
    public IProjectEngineOperation createReportErrorOperation(
            IProjectEngineSession session, MEntry entry, File contentFile,
            IOException e) {
        
        return new ReportErrorOperation(session, entry, contentFile, e);
    }

    /**
     * Unlike the configuration-scoped methods below, this takes no configuration id, and the
     * result is typed as a project entry operation.
     */
    @Override
    public IProjectEntryEngineOperation createAddProjectResourceFilterOperation(
            IProjectEngineSession session, IPath projectPath,
            ResourceFilterInfo filterInfo) {
        
        return new AddProjectResourceFilterOperation(session, projectPath,
                filterInfo);
    }

    @Override
    public IConfigurationScopeEngineOperation createAddSourceFolderOperation(
            IProjectEngineSession session, String configId, IPath projectPath) {

        return new AddSourceFolderToConfigurationOperation(session, configId,
                projectPath);
    }

    /**
     * The configuration parameter is named buildConfig here but fills the same constructor slot
     * that the include method below calls configId. Exclusion and inclusion both identify the
     * resource by projectPath together with its contentURI.
     */
    @Override
    public IConfigurationScopeEngineOperation createExcludeResourceFromConfigurationOperation(
            IProjectEngineSession session, String buildConfig,
            IPath projectPath, URI contentURI) {

        return new ExcludeResourceFromConfigurationOperation(session,
                buildConfig, projectPath, contentURI);
    }

    @Override
    public IConfigurationScopeEngineOperation createIncludeResourceIntoConfigurationOperation(
            IProjectEngineSession session, String configId, IPath projectPath,
            URI contentURI) {

        return new IncludeResourceIntoConfigurationOperation(session, 
                configId, projectPath, contentURI);
    }

    /**
     * outputName is forwarded as given, with no check for null or empty, so any validation rests
     * with the operation or its handler.
     */
    @Override
    public IConfigurationScopeEngineOperation createSetConfigurationOutputBaseNameOperation(
            IProjectEngineSession session, String buildConfig,
            String outputName) {

        return new SetConfigurationOutputBaseNameOperation(session,
                buildConfig, outputName);
    }

    /**
     * Prebuild and postbuild steps share one shape, a configuration id and a step string, but each
     * gets its own operation type so a handler receives them through separate handle methods.
     */
    @Override
    public IConfigurationScopeEngineOperation createSetConfigurationPrebuildStepOperation(
            IProjectEngineSession session, String configId, String prebuildStep) {
        
        return new SetConfigurationPrebuildStepOperation(session, configId,
                prebuildStep);
    }

    @Override
    public IConfigurationScopeEngineOperation createSetConfigurationPostbuildStepOperation(
            IProjectEngineSession session, String configId, String postbuildStep) {

        return new SetConfigurationPostbuildStepOperation(session, configId,
                postbuildStep);
    }

    /**
     * Include paths and macro definitions both carry projectPath alongside the setting, whereas
     * the library path and library file methods further down take only the configuration id and
     * the setting.
     */
    @Override
    public IConfigurationScopeEngineOperation createAddIncludePathSettingOperation(
            IProjectEngineSession session, String configId,
            MIncludePath setting, IPath projectPath) {

        return new AddIncludePathSettingOperation(session, configId, 
                setting, projectPath);
    }

	@Override
	public IConfigurationScopeEngineOperation createAddMacroDefinitionSettingOperation(IProjectEngineSession session,
			String configId, MMacroDefinition def, IPath projectPath) {
		return new AddMacroDefinitionSettingOperation(session, configId, def, projectPath);
	}

	/**
	 * The option and its list options go into a single operation, so they reach the handler
	 * together as one unit rather than as separate operations.
	 */
	@Override
	public IConfigurationScopeEngineOperation createAddToolOptionOperation(IProjectEngineSession session,
			String configId, MToolOption option, List<MToolListOption> listOptions, IPath projectPath) {
		return new AddToolOptionOperation (session, configId, option, listOptions, projectPath);
	}

	@Override
	public IConfigurationScopeEngineOperation createAddLibraryPathOperation(IProjectEngineSession session,
			String configId, MLibraryPath path) {
		return new AddLibraryPathSettingOperation(session, configId, path);
	}

	@Override
	public IConfigurationScopeEngineOperation createAddLibraryFileOperation(IProjectEngineSession session,
			String configId, MLibraryFile file) {
		return new AddLibraryFileSettingOperation(session, configId, file);
	}
	
	/**
	 * Resetting takes only the configuration id and no reference, while adding takes one
	 * IModuleReference per call, so several references need several add operations.
	 */
	@Override
	public IConfigurationScopeEngineOperation createResetModuleReferencesOperation(IProjectEngineSession session,
			String configId) {
		return new ResetModuleReferencesOperation(session, configId);
	}
	
	@Override
	public IConfigurationScopeEngineOperation createAddModuleReferenceOperation(IProjectEngineSession session,
			String configId, IModuleReference moduleReference) {
		return new AddModuleReferenceOperation(session, configId, moduleReference );
	}

	/**
	 * This is not configuration-scoped: the whole MProject is handed over as a module definition,
	 * and the result is a plain project operation.
	 */
	@Override
	public IProjectEngineOperation createAddProjectDefinedModuleOperation(IProjectEngineSession session,
			MProject moduleDefinition) {
		return new AddProjectDefinedModuleOperation(session, moduleDefinition);
	}
}
