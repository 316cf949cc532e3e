package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelSwitch;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;

/**
 * Exports the project model with content, include and library URIs turned into relative form. The
 * result then no longer carries absolute local paths.
 */
public class ExportSLSProjectModelEngine {

	/**
	 * Converts the project model to a model containing only generic information.
	 *
	 * @param proj Project model.
	 * @return A String of the project model containing only generic information.
	 * @throws CoreException Thrown if the model cannot be stored.
	 */
	public String convertProjectToString(IProjectModel proj) throws CoreException {
		/*
		 * Convert project model to a generic model.
		 */
		MProject model = makeGenericModel(proj);
		/*
		 * Convert Java model to string.
		 */
		return ProjectModelModuleUtils.storeMProjectModel(model);
	}

	/**
	 * Exports project model to file.
	 *
	 * @param file Location of the new file.
	 * @param model Project model.
	 * @throws CoreException Thrown if the model cannot be converted or written.
	 */
	public void exportProject(File file, IProjectModel model) throws CoreException {
		/*
		 * Write the string to the file.
		 */
		String content = convertProjectToString(model);
		try {
			FileUtils.writeFileContents(file, content.toCharArray(), null);
		} catch (IOException ex) {
			throw Activator.reporter.newCoreException("failed to write project model to " + file, ex); //$NON-NLS-1$
		}
	}

	/**
	 * Edits only the object returned by EcoreTypeUtils.copy, never localModel itself.
	 */
	private MProject makeGenericModel(IProjectModel proj) {
		MProject localModel = proj.getModel();
		MProject project = EcoreTypeUtils.copy(localModel);

		URI root = proj.getContentRootURI();
		project.setContentRoot(project.getContentRoot());

		/*
		 * Same switch for all visitations.
		 */
		new ProjectModelSwitch<Object>() {
			@Override
			public Object defaultCase(EObject object) {
				// Recurses into every child, so nested include paths, library entries and content
				// are all reached.
				for (EObject child : object.eContents()) {
					doSwitch(child);
				}
				return this;
			}

			// Returning null lets the generated switch fall through to defaultCase, so children of
			// a content entry are still visited. The other cases return non-null and stop there.
			@Override
			public Object caseMContent(MContent object) {
				// URIs starting with "$" are kept as they are. Null URIs are left null.
				if (object.getUri() != null && !object.getUri().startsWith("$")) {
					object.setUri(relativizeURI(root, object).toString()); //$NON-NLS-1$
					// A file whose relative URI equals its own name sits directly in its owning
					// folder, e.g. name "a.c" relativized to "a.c". The URI is then dropped.
					if (object instanceof MFileContent && object.getUri().equals(object.getName())) {
						object.setUri(null);
					}
				}
				return null;
			}

			@Override
			public Object caseMIncludePath(MIncludePath object) {
				if (object.getUri().startsWith("$")) {
					return this;
				}
				URI absolute = URIUtils.createAbsoluteURI(object.getUri());
				URI relative = genericizeURI(root, absolute);
				object.setUri(relative.toString());
				return this;
			}

			@Override
			public Object caseMLibraryPath(MLibraryPath entry) {
				if (entry.getUri().startsWith("$")) {
					return this;
				}
				URI absolute = URIUtils.createAbsoluteURI(entry.getUri());
				URI relative = genericizeURI(root, absolute);
				entry.setUri(relative.toString());
				return this;
			}

			@Override
			public Object caseMLibraryFile(MLibraryFile entry) {
				if (entry.getUri() != null && !entry.getUri().startsWith("$")) {
					URI absolute = URIUtils.createAbsoluteURI(entry.getUri());
					URI relative = genericizeURI(root, absolute);
					entry.setUri(relative.toString());
				}
				return this;
			}
		}.doSwitch(project);

		return project;
	}

	/**
	 * Returns uri unchanged when either argument is null. java.net.URI.relativize also returns it
	 * unchanged when projRoot is not its prefix.
	 */
	private URI genericizeURI(URI projRoot, URI uri) {
		if (projRoot == null || uri == null) {
			return uri;
		}

		return projRoot.relativize(uri);

	}

	/**
	 * Resolves the chain of owning content names against root, then relativizes the content's
	 * absolute URI against that folder. If the chain is not a valid path, the bare chain is
	 * returned.
	 */
	private URI relativizeURI(URI root, MContent content) {
		String path = ""; //$NON-NLS-1$
		MContent cont = getContentOwning(content);
		while (cont != null) {
			// Prepending puts the outermost owner first. For example, owners "src" then "lib" give
			// "lib/src/", and the trailing slash makes resolve treat it as a folder.
			path = cont.getName() + "/" + path; //$NON-NLS-1$
			cont = getContentOwning(cont);
		}
		try {
			URI local = new URI(null, path, null);
			URI resolved = root.resolve(local);
			return resolved.relativize(URIUtils.createAbsoluteURI(content.getUri()));
		} catch (URISyntaxException e) {
			return URI.create(path);
		}

	}

	/*
	 * Finds MContent owning the given entry. Returns null if none found.
	 */
	private MContent getContentOwning(EObject eObject) {
		EObject object = eObject;
		// Starts at the container, so the given object is never returned even when it is MContent.
		while (object != null) {
			object = object.eContainer();
			if (object instanceof MContent) {
				return (MContent) object;
			}
		}
		return null;
	}

}
