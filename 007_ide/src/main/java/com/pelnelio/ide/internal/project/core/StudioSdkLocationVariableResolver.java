/*
 * Resolves the STUDIO_SDK_LOC variable for a build configuration as a URI of the configuration's
 * SDK, returning null when the SDK cannot be obtained. The static update stores an entity's URI as
 * the cached value for a project.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * This resolver returns the Studio SDK location of the current project 
 *
 */
public class StudioSdkLocationVariableResolver extends BaseStudioLocationVariableResolver {

	public static final String NAME = "STUDIO_SDK_LOC";
	
	/**
	 * Qualified name Activator.ID plus "cached.STUDIO_SDK_LOC", used as the key for the cached
	 * value.
	 */
	public static QualifiedName cachedVariableName = new QualifiedName(Activator.ID, "cached." + NAME);
	
	public StudioSdkLocationVariableResolver() {
		super(NAME, cachedVariableName);
	}
	
	@Override
	protected String doFetchValue(IBuildConfiguration config, String variableName) {
		ISDK sdk;
		try {
			sdk = config.getSdk();
		} catch (CoreException e) {
			// Logs only when reportedMissing.add reports the SDK id as new, under JUnit never, and
			// not for an empty id.
			if (reportedMissing.add(config.getDescriptor().getSdkId())) {
				if (!DevModeUtils.isJUnitRunning() && !TextUtils.isEmpty(config.getDescriptor().getSdkId())) {
					Activator.reporter.logError("Failed to find SDK for " + config, e);
				}
			}
			return null;			
		}
		
		return toUri(sdk);
	}

	/**
	 * Stores the entity's URI under cachedVariableName for the project, for example after its SDK
	 * changes.
	 */
	public static <Descriptor extends IDescriptor> void update(IProject project, IInstallableEntity<Descriptor> ent) {
		setCachedValue(cachedVariableName, project, toUri(ent));
	}
}
