/*
 * Pairs a project path with resource-filter information for the session to apply. The entry base
 * class expands the path's variables once at construction. The filter info is held as given.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.IResourceFilterInfo;

import org.eclipse.core.runtime.IPath;

public class AddProjectResourceFilterOperation extends BaseProjectEntryEngineOperation
implements IProjectEngineOperation {

	private IResourceFilterInfo resourceFilterInfo;

	public AddProjectResourceFilterOperation(IProjectEngineSession session, IPath path, IResourceFilterInfo resourceFilterInfo) {

		super(session, path);
		this.resourceFilterInfo = resourceFilterInfo;
	}

	public IResourceFilterInfo getResourceFilterInfo() {
		return resourceFilterInfo;
	}
}
