/*
 * Resolves a dynamic variable whose argument is a toolchain ID into that toolchain's installation
 * path in OS form, and builds the reference text that invokes it. resolveValue looks up a
 * compatible toolchain through the toolchain manager, and getVariable formats the matching
 * reference.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Provides the StudioToolchainPathFromID dynamic variable, which resolves a toolchain ID
 * to the toolchain's installation path.
 */
public class StudioToolchainPathVariableResolver implements IDynamicVariableResolver {
	
	private final static String NAME = "StudioToolchainPathFromID";
	
	public String resolveValue(IDynamicVariable variable, String argument)
			throws CoreException {

		// A null result means no compatible toolchain, which falls through to the "no such
		// toolchain" exception below.
		IToolchain toolchain = Toolchain.manager().getCompatible(argument);
		if (toolchain != null) {
			try {
				return toolchain.getInstallationPath().toOSString();
			} catch (IOException ex) {
				// Reading the path can fail even when the toolchain exists; this is reported as a
				// CoreException naming the ID.
				throw Activator.reporter.newCoreException("failed to locate toolchain: " + argument);
			}
		}

		throw Activator.reporter.newCoreException("no such toolchain: " + argument);
	}

	public static String getVariable(String toolchainID) {
		if (toolchainID != null && toolchainID.length() != 0) {
			// For the ID gcc this yields ${StudioToolchainPathFromID:gcc}.
			return "${" + NAME + ':' + toolchainID + '}';
		} else {
			// A null or empty ID yields null instead of a reference with an empty argument.
			return null;
		}
	}
}
