/*
 * Root of the operations. It holds the session and resolves variables in strings and paths through
 * the session's project model.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class BaseProjectEngineOperation implements IProjectEngineOperation {

	protected IProjectEngineSession session;
	
	public BaseProjectEngineOperation(IProjectEngineSession session) {
		this.session = session;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	@Override
	public IProjectEngineSession getSession() {
		return session;
	}

	protected IPath resolveVariables(IPath path) {
		if (path == null) {
			return null;
		}
		// Round-trips through the portable '/' form so the expansion sees the same text on every
		// platform, then parses the result back into a path.
		return Path.fromPortableString(expandString(path.toPortableString()));
	}

	protected String expandString(String string) {
		return session.getProjectModel().resolveString(string);
	}
}
