/*
 * Wraps another project-engine operation handler so that, when expansion is enabled, copied
 * template files have their variables substituted before being written into the project. A copy
 * request resolves its content URI to a local file and creates the parent folders. doExpandFile
 * then reads the file, runs it through expandString and replaces any existing target. expandString
 * layers a per-file "filename" variable over the template context's variable map. Folder creation,
 * folder linking, and copies when expansion is off all go straight to the wrapped handler.
 */
package com.pelnelio.ide.internal.project.core.templates.model;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.engine.BaseWrappedProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CopyProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CreateProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFolderOperation;
import com.pelnelio.ide.internal.api.variables.core.CoreOperatorHandler;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TemplateProjectEngineOperationProvider extends BaseWrappedProjectEngineOperationHandler {

	private VariableSubstitutionEngine engine;
	private MapVariableLookup templateVariableLookup;
	/**
	 * Fixed at construction; when false, every copy request is passed to the wrapped handler
	 * unchanged.
	 */
	private boolean shouldExpand;

	public TemplateProjectEngineOperationProvider(IProjectEngineOperationHandler wrapped, ITemplateContext context, boolean shouldExpand) {
		super(wrapped);
		this.shouldExpand = shouldExpand;
		// Built once from the context's variable map, so every file expanded by this handler sees
		// the same template variables.
		this.templateVariableLookup = new MapVariableLookup(context.getVariableMap());

		// template files are expanded with '(' as the variable delimiter
		this.engine = new VariableSubstitutionEngine('(');
		engine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
	}
	
	@Override
	public void handleCopyProjectFileOperation(CopyProjectFileOperation operation, IProgressMonitor monitor) throws CoreException {
		if (!shouldExpand) {
			super.handleCopyProjectFileOperation(operation, monitor);
			return;
		}
		
		// Two work units: one for creating the parent folders, one for expanding and writing the
		// file.
		monitor.beginTask("", 2);

		File sourceFile;
		try {
			// The content URI must resolve to a local file path; an IOException is rethrown as a
			// CoreException naming the URI.
			sourceFile = URIUtils.resolveURIToPath(operation.getContentURI()).toFile();
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("cannot access " + operation.getContentURI(), e); 
		}

		IPath prjPath = operation.getProjectPath();
		// Parents are created first because the workspace cannot create a file inside a folder
		// that does not exist yet.
		createParents(prjPath, new SubProgressMonitor(monitor, 1));
		
		doExpandFile(sourceFile, getProjectHandle().getProject().getFile(prjPath), 
				new SubProgressMonitor(monitor, 1));
		monitor.done();
	}

	protected void doExpandFile(File sourceFile, IFile file, IProgressMonitor monitor) throws CoreException {

        // first read in the file
		String contentStr;
		try {
			// Decoding here and getBytes on write both use the platform default charset.
			contentStr = new String(FileUtils.readFileContents(sourceFile, null));
		} catch (IOException e1) {
			throw Activator.reporter.newCoreException("Failed to read " + sourceFile, e1);
		}

        // next substitute in the variables
		contentStr = expandString(file, contentStr);
		
		// An existing target is deleted without force and then recreated, and the deletion's
		// progress is not reported to the caller's monitor.
		if (file.exists()) {
			file.delete(false, new NullProgressMonitor());
		}
		// create the file
		file.create(new ByteArrayInputStream(contentStr.getBytes()), false, monitor);

		// honor cancellation
		if (monitor.isCanceled()) {
			// Cancellation is checked only after the file has been written, so a cancelled
			// operation still leaves the expanded file in the project.
			throw new OperationCanceledException();
		}
	}

	private String expandString(final IFile file, String contentStr) {
		IVariableLookup fileVariableLookup = new IVariableLookup() {
			@Override
			public Object getValue(String var) {
				// "filename" is checked before the template variables, so it shadows any template
				// variable of that name; for a target src/main.c it yields main.c.
				if ("filename".equals(var)) //$NON-NLS-1$
					return file.getName();
				
				return templateVariableLookup.getValue(var);
			}

			@Override
			public Collection<String> getVariableNames() {
				// Copied into a new list so that appending "filename" leaves the template lookup's
				// own name collection untouched.
				List<String> all = new ArrayList<String>(templateVariableLookup.getVariableNames());
				all.add("filename"); //$NON-NLS-1$
				return all;
			}
		};
		return engine.substitute(contentStr, fileVariableLookup);
	}


	@Override
	public void handleLinkProjectFolderOperation(LinkProjectFolderOperation operation, IProgressMonitor monitor)
			throws CoreException {
		super.handleLinkProjectFolderOperation(operation, monitor);
	}
	
	@Override
	public void handleCreateProjectFolderOperation(CreateProjectFolderOperation operation, IProgressMonitor monitor)
			throws CoreException {
		super.handleCreateProjectFolderOperation(operation, monitor);
	}
}
