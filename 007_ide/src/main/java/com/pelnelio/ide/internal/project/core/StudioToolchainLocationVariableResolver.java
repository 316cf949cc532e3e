/*
 * Resolves the STUDIO_TOOLCHAIN_LOC variable for a build configuration as a URI of its toolchain,
 * returning null when the toolchain lookup fails. The static update writes an entity's URI into
 * the project's cached value.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * This resolver returns the toolchain location of the current project.
 * 
 *
 */
public class StudioToolchainLocationVariableResolver extends BaseStudioLocationVariableResolver {

	public static final String NAME = "STUDIO_TOOLCHAIN_LOC";
	
	/**
	 * Key "cached.STUDIO_TOOLCHAIN_LOC" under Activator.ID for the cached toolchain location.
	 */
	public static QualifiedName cachedVariableName = new QualifiedName(Activator.ID, "cached." + NAME);	

	public StudioToolchainLocationVariableResolver() {
		super(NAME, cachedVariableName);
	}
	
	@Override
	protected String doFetchValue(IBuildConfiguration config, String variableName) {
		IToolchain tc;
		try {
			tc = config.getToolchain();
		} catch (CoreException e) {
			// An error is logged only when reportedMissing.add accepts the toolchain id, never
			// while JUnit runs, and never for an empty id.
			if (reportedMissing.add(config.getDescriptor().getToolchainId())) {
				if (!DevModeUtils.isJUnitRunning() && !TextUtils.isEmpty(config.getDescriptor().getToolchainId())) {
					Activator.reporter.logError("Failed to find toolchain for " + config, e);
				}
			}
			// Null signals that the variable has no value for this configuration.
			return null;
		}
		
		return toUri(tc);
	}

	/**
	 * Caches the entity's URI under this resolver's key for the given project.
	 */
	public static <Descriptor extends IDescriptor> void update(IProject project, IInstallableEntity<Descriptor> ent) {
		setCachedValue(cachedVariableName, project, toUri(ent));
	}
}
