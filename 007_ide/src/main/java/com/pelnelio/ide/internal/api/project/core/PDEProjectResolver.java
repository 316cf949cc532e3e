/*
 * Resolves a dynamic variable named by NAME to a project's filesystem path. The variable argument
 * is the key used in DevModeUtils' project map.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

public class PDEProjectResolver implements IDynamicVariableResolver {

	public static final String NAME = "_pde_project"; //$NON-NLS-1$
	
	public String resolveValue(IDynamicVariable variable, String argument)
			throws CoreException {

		try {
			// The argument is used as the map key directly; a null or unknown key gives a null
			// lookup result and therefore the "no such project" error.
			IPath project = DevModeUtils.getProjectMap().get(argument);
			if (project == null) {
				throw Activator.reporter.newCoreException("no such project: " + argument);
			}
			// Drops any trailing separator and uses forward slashes, so "/ws/foo/" comes back as
			// "/ws/foo".
			return project.removeTrailingSeparator().toPortableString();
		} catch (IOException e) {
			// An IOException while reading the project map becomes a CoreException that names the
			// argument.
			throw Activator.reporter.newCoreException("failed to look up project: " + argument);
		}
	}
}
