/*
 * Resolves one path variable per resolver instance to a location string for a project's resources.
 * While the CDT core bundle is not active, a value cached in a project persistent property is
 * returned when it is non-empty. Otherwise the project handle's current build configuration is
 * asked through the subclass hook doFetchValue, and any non-null answer is written back to that
 * property. Once CDT is seen active, the cache is cleared and bypassed from then on.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.variableresolvers.PathVariableResolver;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.osgi.framework.Bundle;

public abstract class BaseStudioLocationVariableResolver extends PathVariableResolver {

	private String variableName;
	private QualifiedName cachedVariableName;

	/**
	 * Shared by all resolvers and never reset: once any getCachedValue call sees CDT active, every
	 * resolver skips the cache.
	 */
	private static boolean isCdtLoaded = false;

	protected static Set<String> reportedMissing = new HashSet<String>();

	public BaseStudioLocationVariableResolver(String variableName, QualifiedName cachedVariableName) {
		this.variableName = variableName;
		this.cachedVariableName = cachedVariableName;
	}

	@Override
	public String[] getVariableNames(String variable, IResource resource) {
		// Offers only the configured name, whatever variable is passed in.
		return new String[] { this.variableName };
	}

	@Override
	public String getValue(String variable, IResource resource) {
		IProject project = resource.getProject();
		if (!isCdtLoaded) {
			String value = getCachedValue(this.cachedVariableName, project);
			// getCachedValue returns "" rather than null for a missing property, so this one check
			// covers both an empty cache and the CDT-active case, which returns null.
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}

		IProjectHandle handle = Project.manager().getProjectHandle(project);
		if (handle == null) {
			return null;
		}
		
		IBuildConfiguration config = handle.getCurrentConfiguration();
		if (config == null) {
			return null;
		}
		
		// Subclasses return null when they cannot resolve; null is not cached, so the next call
		// asks again.
		String value = doFetchValue(config, variable);
		if (value != null) {
			setCachedValue(this.cachedVariableName, project, value);
		}

		return value;
	}

	protected abstract String doFetchValue(IBuildConfiguration config, String variable);

	protected static String getCachedValue(QualifiedName cachedVariableName, IProject project) {
		Bundle bundle = Platform.getBundle("org.eclipse.cdt.core"); //$NON-NLS-1$
		if (bundle != null && bundle.getState() == Bundle.ACTIVE) {
			// Passing null removes the stored persistent property.
			setCachedValue(cachedVariableName, project, null);
			isCdtLoaded = true;
			return null;
		}

		String value = null;
		try {
			value = project.getPersistentProperty(cachedVariableName);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}

		if (value == null) {
			value = ""; //$NON-NLS-1$
		}

		return value;

	}

	protected static void setCachedValue(QualifiedName cachedVariableName, IProject project, String value) {
		String current = null;
		try {
			current = project.getPersistentProperty(cachedVariableName);
		} catch (CoreException e) {
			// ignore
		}

		try {
			// Writes only when the value changed; a failed read leaves current null, so a non-null
			// value is still written.
			if (!ObjectUtils.equals(current, value)) {
				project.setPersistentProperty(cachedVariableName, value);
			}
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}

	}

	protected static <Descriptor extends IDescriptor> String toUri(IInstallableEntity<Descriptor> entity) {
		if (entity == null) {
			return null;
		}
		
		IPath path;
		try {
			path = entity.getInstallationPath();
		} catch (IOException e) {
			Activator.reporter.logError("Failed to get installation path for ID: " + entity.getId());
			return null;
		}
		if (path == null) {
			return null;
		}
		
		// Converts the installation path to a file URI rendered as ASCII text.
		return URIUtil.toURI(path).toASCIIString();
	}
}
