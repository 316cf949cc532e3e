/*
 * Forwards every factory call unchanged to another factory supplied at construction and returns
 * whatever that factory returns. A subclass overrides only the calls it wants to alter and lets
 * the rest pass through. Because the field is private, such a subclass reaches the wrapped factory
 * only by calling super. Wrappers can be stacked, each holding the next, so a call travels down
 * the chain until a factory that builds operations answers it. Checked exceptions such as
 * IOException from the folder and file methods pass through to the caller untouched.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.ResourceFilterInfo;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IConfigurationScopeEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEntryEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * The base class of some wrapped engine operation factories to simplify the
 * implementation of wrappers.
 * 
 */
public class BaseWrappedProjectEngineOperationFactory implements
        IProjectEngineOperationFactory {

    /**
     * This is the delegate for every method. It is private and never reassigned after
     * construction.
     */
    private IProjectEngineOperationFactory wrapped;

    /**
     * No null check is made here: construction succeeds with a null delegate, and the first
     * forwarded call then throws NullPointerException.
     */
    public BaseWrappedProjectEngineOperationFactory(
            IProjectEngineOperationFactory wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Returns the wrapped factory's answer for this folder entry and operation. A subclass can
     * override just this method to change the answer without touching the operation builders.
     */
    @Override
    public boolean shouldEnter(IProjectEngineSession session,
            MFolderEntry entry, IAddToProjectEngineOperation op) {

        return wrapped.shouldEnter(session, entry, op);
    }

    /**
     * Error reports are not intercepted, so at the end of a chain of wrappers the innermost
     * factory builds the error operation.
     */
    @Override
    public IProjectEngineOperation createReportErrorOperation(
            IProjectEngineSession session, MEntry entry, File contentFile,
            IOException e) {
        return wrapped.createReportErrorOperation(session, entry, contentFile,
                e);
    }

    /**
     * Any IOException from the wrapped factory propagates out of this method and the file method
     * below without being caught or translated.
     */
    @Override
    public IAddToProjectEngineOperation createAddProjectFolderOperation(
            IProjectEngineSession session, File containerFile,
            IPath projectPath, File contentFolder, MFolderEntry entry,
            MSelectable selector) throws IOException {
        
        return wrapped.createAddProjectFolderOperation(session, containerFile,
                projectPath, contentFolder, entry, selector);
    }

    @Override
    public IAddToProjectEngineOperation createAddProjectFileOperation(
            IProjectEngineSession session, File containerFile,
            IPath projectPath, File contentFile, MFileEntry entry,
            MSelectable selector) throws IOException {

        return wrapped.createAddProjectFileOperation(session, containerFile,
                projectPath, contentFile, entry, selector);
    }

    /**
     * The wrapped result is returned as its declared type with no extra wrapping of the operation
     * itself, and the same holds for every method that follows.
     */
    @Override
    public IProjectEntryEngineOperation createAddProjectResourceFilterOperation(
            IProjectEngineSession session, IPath projectPath,
            ResourceFilterInfo filterInfo) {

        return wrapped.createAddProjectResourceFilterOperation(session,
                projectPath, filterInfo);
    }

    @Override
    public IConfigurationScopeEngineOperation createAddSourceFolderOperation(
            IProjectEngineSession session, String configId, IPath projectPath) {

        return wrapped.createAddSourceFolderOperation(session, configId, projectPath);
    }

    /**
     * The parameter is named configId here, while the workspace factory names the same argument
     * buildConfig. The position is the same, so the values line up.
     */
    @Override
    public IConfigurationScopeEngineOperation createExcludeResourceFromConfigurationOperation(
            IProjectEngineSession session, String configId,
            IPath projectPath, URI contentURI) {

        return wrapped.createExcludeResourceFromConfigurationOperation(session, configId,
                projectPath, contentURI);
    }

    @Override
    public IConfigurationScopeEngineOperation createIncludeResourceIntoConfigurationOperation(
            IProjectEngineSession session, String configId, IPath projectPath,
            URI contentURI) {

        return wrapped.createIncludeResourceIntoConfigurationOperation(session,
                configId, projectPath, contentURI);
    }

    @Override
    public IConfigurationScopeEngineOperation createSetConfigurationOutputBaseNameOperation(
            IProjectEngineSession session, String configId, String outputName) {

        return wrapped.createSetConfigurationOutputBaseNameOperation(session, configId,
                outputName);
    }

    @Override
    public IConfigurationScopeEngineOperation createSetConfigurationPrebuildStepOperation(
            IProjectEngineSession session, String configId, String prebuildStep) {

        return wrapped.createSetConfigurationPrebuildStepOperation(session, configId, 
                prebuildStep);
    }

    @Override
    public IConfigurationScopeEngineOperation createSetConfigurationPostbuildStepOperation(
            IProjectEngineSession session, String configId, String postbuildStep) {

        return wrapped.createSetConfigurationPostbuildStepOperation(session, configId, 
                postbuildStep);
    }

    @Override
    public IConfigurationScopeEngineOperation createAddIncludePathSettingOperation(
            IProjectEngineSession session, String configId,
            MIncludePath setting, IPath projectPath) {

        return wrapped.createAddIncludePathSettingOperation(session, configId, 
                setting, projectPath);
    }

    @Override
    public IConfigurationScopeEngineOperation createAddMacroDefinitionSettingOperation(
            IProjectEngineSession session, String configId, MMacroDefinition def, IPath projectPath) {

        return wrapped.createAddMacroDefinitionSettingOperation(session, configId, def, projectPath);
    }    
    
    /**
     * listOptions is handed over as the same reference, so the wrapped factory sees exactly the
     * list the caller built.
     */
    @Override
    public IConfigurationScopeEngineOperation createAddToolOptionOperation(
            IProjectEngineSession session, String configId, MToolOption option, 
            List<MToolListOption> listOptions, IPath projectPath) {

        return wrapped.createAddToolOptionOperation(session, configId, option,
        		listOptions, projectPath);
    }

	@Override
	public IConfigurationScopeEngineOperation createAddLibraryPathOperation(IProjectEngineSession session,
			String configId, MLibraryPath path) {
		return wrapped.createAddLibraryPathOperation(session, configId, path);
	}

	@Override
	public IConfigurationScopeEngineOperation createAddLibraryFileOperation(IProjectEngineSession session,
			String configId, MLibraryFile file) {
		return wrapped.createAddLibraryFileOperation(session, configId, file);
	}

	@Override
	public IConfigurationScopeEngineOperation createResetModuleReferencesOperation(IProjectEngineSession session,
			String configId) {
		return wrapped.createResetModuleReferencesOperation(session, configId);
	}

	@Override
	public IConfigurationScopeEngineOperation createAddModuleReferenceOperation(IProjectEngineSession session,
			String configId, IModuleReference moduleReference) {
		return wrapped.createAddModuleReferenceOperation(session, configId, moduleReference);
	}

	/**
	 * This takes no configuration id and returns the plain project operation produced by the
	 * wrapped factory.
	 */
	@Override
	public IProjectEngineOperation createAddProjectDefinedModuleOperation(IProjectEngineSession session,
			MProject moduleDefinition) {
		return wrapped.createAddProjectDefinedModuleOperation(session, moduleDefinition);
	}
}
