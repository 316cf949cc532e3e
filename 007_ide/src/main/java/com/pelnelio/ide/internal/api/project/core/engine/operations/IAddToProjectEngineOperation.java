/*
 * Contract for operations that place content at a project path, exposing the content's source URI
 * and its selector.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.net.URI;

public interface IAddToProjectEngineOperation extends IProjectEntryEngineOperation {

	public URI getContentURI();

	public MSelectable getSelector();

}
