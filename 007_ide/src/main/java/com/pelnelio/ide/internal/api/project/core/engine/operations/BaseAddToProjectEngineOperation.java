/*
 * Base for operations that put content at a project path. It fixes the content URI and keeps the
 * selector, while the entry base class expands the path's variables.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IPath;

public abstract class BaseAddToProjectEngineOperation extends BaseProjectEntryEngineOperation implements IAddToProjectEngineOperation {

	protected MSelectable selector;
	protected URI contentURI;
	
	public BaseAddToProjectEngineOperation(IProjectEngineSession session, IPath projectPath, File contentFile, MSelectable selector, URI uri) {
		super(session, projectPath);
		// An explicit uri wins. When uri is null, contentFile must be non-null and its file URI is
		// used; the copy and create-folder subclasses rely on this by passing null.
		this.contentURI = uri != null ? uri : contentFile.toURI();
		this.selector = selector;
	}
	
	@Override
	public String toString() {
		return super.toString() + " = " + contentURI;
	}

	@Override
	public URI getContentURI() {
		return contentURI;
	}

	@Override
	public MSelectable getSelector() {
		return selector;
	}

}
