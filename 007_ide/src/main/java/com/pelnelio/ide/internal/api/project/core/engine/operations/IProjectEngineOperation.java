package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

/**
 * Project engine operations describe operations that can be executed by project
 * engine sessions to modify projects.
 */
public interface IProjectEngineOperation {
	
	/**
	 * @return The session that is executing this operation
	 */
	public abstract IProjectEngineSession getSession();
}
