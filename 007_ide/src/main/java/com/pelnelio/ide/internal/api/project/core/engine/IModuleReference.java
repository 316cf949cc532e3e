package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.util.Collection;

/**
 * Reference to a module used by a project.
 */
public interface IModuleReference {

	String getId();

	/**
	 * Return the MModule referenced by this module reference.
	 *
	 * @return module
	 */
	MModule getModule();

	@NoScript
	Collection<String> getBuiltinSources();

	@NoScript
	Collection<String> getBuiltinExcludes();
}
