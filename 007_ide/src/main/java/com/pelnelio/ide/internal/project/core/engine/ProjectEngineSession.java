/*
 * Holds the state of one project engine run: the engine, the project model and the project
 * descriptor. It resolves the project root and content root once at construction and derives an
 * absolute project path for each model entry, caching the results for the life of the session.
 */
package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

/**
 * A single session of the project engine.
 */
public class ProjectEngineSession implements IProjectEngineSession {

	private IProjectDescriptor projectDescriptor;

	private IProjectModel projectModel;

	private URI projectRoot;

	private URI contentRoot;

	/** Full path to entries */
	private Map<Object, IPath> entryPaths = new HashMap<Object, IPath>();

	/** The project engine */
	private IProjectModelEngine engine;

	/**
	 * Construct with an engine, project model and project descriptor
	 */
	public ProjectEngineSession(IProjectModelEngine engine, IProjectModel projectModel, IProjectDescriptor projectDescriptor) {
		this.engine = engine;
		this.projectModel = projectModel;
		this.projectDescriptor = projectDescriptor;
		projectRoot = projectDescriptor.getProjectDescriptionLocationURI();
		// A descriptor without a description location falls back to a folder named after the
		// project under the workspace root location.
		if (projectRoot == null) {
			projectRoot = URIUtil.append(ResourcesPlugin.getWorkspace().getRoot().getLocationURI(), projectDescriptor.getName());
		}
		try {
			String contentRootStr = projectModel.getModel().getContentRoot();
			// An empty content root, "." or "./" means the content lives directly in the project
			// root.
			if ((TextUtils.isEmpty(contentRootStr)) || (".".equals(contentRootStr)) || ("./".equals(contentRootStr))) {
				contentRoot = projectRoot;
			} else {
				// Any other value is resolved through the model's content root URI to a file
				// system path and turned back into a file URI.
				contentRoot = URIUtils.resolveURIToPath(projectModel.getContentRootURI()).toFile().toURI();
			}
		} catch (IOException e) {
			// Construction fails fast when the content root cannot be resolved.
			throw new IllegalArgumentException("bad content root", e);
		}
		if (contentRoot == null) {
			throw new IllegalArgumentException("no content root");
		}

	}

	@Override
	public IProjectDescriptor getProjectDescriptor() {
		return projectDescriptor;
	}

	@Override
	public IProjectModel getProjectModel() {
		return projectModel;
	}

	@Override
	public URI getContentRoot() {
		return contentRoot;
	}

	@Override
	public URI getProjectRoot() {
		return projectRoot;
	}

	@Override
	public IPath getProjectPath(MEntry entry) {
		IPath projPath = entryPaths.get(entry);
		if (projPath == null) {
			// A null entry or the project itself maps to the empty path; these results are not
			// cached.
			if (entry == null) {
				return Path.EMPTY;
			}

			if (entry instanceof MProject) {
				return Path.EMPTY;
			}

			String entName = getProjectModel().resolveString(entry.getName());
			// A top-level entry's path is just its resolved name; nested entries recurse through
			// their containers, which also caches each parent's path.
			if (entry.eContainer() instanceof MProject) {
				projPath = new Path(entName);
			} else {
				projPath = getProjectPath((MEntry) entry.eContainer()).append(entName);
			}

			// Folders get a trailing separator, which the module factory uses to tell folders from
			// files.
			if (entry instanceof MFolderEntry) {
				projPath = projPath.addTrailingSeparator();
			}

			// Example: folder "src" holding file "Main.java" gives "/src/" and "/src/Main.java".
			projPath = projPath.makeAbsolute();
			entryPaths.put(entry, projPath);
		}
		return projPath;
	}

	@Override
	public IProjectModelEngine getProjectEngine() {
		return engine;
	}

}
