/*
 * Root project model: a folder tree that also holds configuration settings, a settings site,
 * descriptor identity, named configurations, project-defined modules and per-path resource filter
 * info.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;

public interface MProject extends MFolderEntry, MConfigSettings, MSettingsSite, MSelectable, MDescriptor {
	String getContentRoot();

	void setContentRoot(String value);

	EList<MConfiguration> getConfigurations();

	EList<MProject> getProjectDefinedModules();

	Map<IPath, List<IResourceFilterInfo>> getFilterInfoMap();

	/**
	 * Merges another project into this one, with a flag that decides whether linked content is
	 * included.
	 */
	void mergeFrom(MProject other, boolean withLinked);

	MProject copy();

	/**
	 * Configurations can be looked up by either name or id.
	 */
	MConfiguration findConfigurationByName(String name);

	MConfiguration findConfigurationById(String id);
}
