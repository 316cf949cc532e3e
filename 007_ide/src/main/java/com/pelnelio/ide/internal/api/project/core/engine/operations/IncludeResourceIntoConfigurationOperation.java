/*
 * Includes the resource at a content URI into one build configuration. It is the only operation in
 * this package with value equality, so duplicates collapse in sets and maps.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

import java.net.URI;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;

public class IncludeResourceIntoConfigurationOperation extends BaseProjectEngineConfigOperation {

	private URI contentURI;

	public IncludeResourceIntoConfigurationOperation(IProjectEngineSession session, String buildConfig, IPath projectPath,
			URI uri) {
		
		super(session, buildConfig, projectPath);
		this.contentURI = uri;
		
	}

	public URI getContentURI() {
		return contentURI;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
		return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals an instance of this class.
		if (getClass() != obj.getClass())
			return false;
		
		IncludeResourceIntoConfigurationOperation inc  = (IncludeResourceIntoConfigurationOperation) obj ;
		// Compares build configuration, session, content URI and project path. These are the same
		// four fields that hashCode uses, so equal operations hash equally.
		if (!ObjectUtils.equals(buildConfig, inc.getBuildConfiguration()))
			return false;
		if (!ObjectUtils.equals(session, inc.getSession()))
			return false;
		if (!ObjectUtils.equals(contentURI, inc.getContentURI()))
			return false;
		if (!ObjectUtils.equals(getProjectPath(), inc.getProjectPath()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts nulls. Because setProjectPath can change the path, change it only
		// before the operation goes into a hash-based collection.
		return Objects.hash(buildConfig, session, contentURI, getProjectPath());
	}
}
