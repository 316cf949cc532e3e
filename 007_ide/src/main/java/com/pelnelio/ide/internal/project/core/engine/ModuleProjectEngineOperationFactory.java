/*
 * Filters and renames the files and folders that a wrapped operation factory would add to a
 * project, using the customizations of one module. Each create call first runs applyCustomizations
 * on the entry's project path. That method walks the module's customizations in order, matching
 * each regex pattern against the path. An inclusion can switch the entry on and rewrite its path,
 * and an exclusion switches it off. An excluded entry yields null instead of an operation; an
 * included one is handed to the delegate with the possibly renamed path.
 */
package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.engine.BaseWrappedProjectEngineOperationFactory;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationFactory;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.MExclusion;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MInclusion;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Customization for generating a module. Apply module customizations (dynamic
 * renaming and generation filters) to each file or folder before creating it.
 */
public class ModuleProjectEngineOperationFactory extends BaseWrappedProjectEngineOperationFactory implements IProjectEngineOperationFactory {

	/**
	 * Computes, for each customization and the session's project descriptor, whether the
	 * customization applies; a null result makes applyCustomizations skip it.
	 */
	private ProjectModelCompatibility compat;
	private MModule mmodule;
	/**
	 * Keyed by the raw pattern string, so each distinct regex is compiled once for the life of
	 * this factory.
	 */
	private Map<String, Pattern> patternCache = new HashMap<String, Pattern>();

	/**
	 * Construct with a delegate factory. The delegate will be created if we
	 * allow it.
	 */
	public ModuleProjectEngineOperationFactory(IProjectEngineOperationFactory wrapped, IProjectModel model, MModule mmodule) {
		super(wrapped);
		this.mmodule = mmodule;
		this.compat = new ProjectModelCompatibility(model);
	}

	/**
	 * A null pattern string returns null and is not cached, which makes applyCustomizations skip
	 * that customization.
	 */
	protected Pattern getPattern(String pattStr) {
		Pattern pattern = patternCache.get(pattStr);
		if (pattern == null && pattStr != null) {
			pattern = Pattern.compile(pattStr);
			patternCache.put(pattStr, pattern);
		}
		return pattern;
	}

	/**
	 * Create the add project file operation with customizations
	 */
	@Override
	public IAddToProjectEngineOperation createAddProjectFileOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFile, MFileEntry entry, MSelectable selector) throws IOException {
		// A null return means no operation is created for this file, so it is left out of the
		// generated module.
		ResourceInfo cust = applyCustomizations(session, projectPath);
		if (!cust.include) {
			return null;
		}
		// Uses the path produced by an inclusion's replacement in place of the caller's path.
		if (cust.projectPath != null) {
			projectPath = cust.projectPath;
		}
		return super.createAddProjectFileOperation(session, containerFile, projectPath, contentFile, entry, selector);
	}

	/**
	 * Create the add project folder operation with customizations
	 */
	@Override
	public IAddToProjectEngineOperation createAddProjectFolderOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFolder, MFolderEntry entry, MSelectable selector) throws IOException {
		// Folders are filtered the same way; an excluded folder yields null just like an excluded
		// file.
		ResourceInfo cust = applyCustomizations(session, projectPath);
		if (!cust.include) {
			return null;
		}
		if (cust.projectPath != null) {
			projectPath = cust.projectPath;
		}
		return super.createAddProjectFolderOperation(session, containerFile, projectPath, contentFolder, entry, selector);
	}

	/**
	 * Apply customizations
	 */
	private ResourceInfo applyCustomizations(IProjectEngineSession session, IPath projectPath) {
		// With no customizations the entry is always included under its original path.
		if (!mmodule.getCustomizationsGroup().isEmpty()) {
			// A trailing separator marks a folder, which is how
			// ProjectEngineSession.getProjectPath builds folder paths.
			boolean isFolder = projectPath.hasTrailingSeparator();
			boolean first = true;
			boolean included = true;
			for (MCustomization cust : mmodule.getCustomizations()) {
				// This runs before the applicability check, so the first listed customization sets
				// the starting state even if it is later skipped. With [inclusion "src/.*"], file
				// "/lib/x" starts excluded and stays excluded, while folder "/lib/" starts
				// included.
				if (first) {
					if (!isFolder && (cust instanceof MInclusion)) {
						// If we are a file and the first customization is an
						// inclusion, start out as if we are not included.
						included = false;
					}
					first = false;
				}
				String[] exclCfgs = compat.calculateContentExclusion(session.getProjectDescriptor(), cust);
				if (exclCfgs == null) {
					continue;
				}
				Pattern p = getPattern(cust.getPattern());
				if (p == null) {
					continue;
				}
				// Recomputed each pass because an earlier inclusion may have renamed projectPath,
				// so later patterns see the new path; makeRelative drops the leading slash and
				// matches() needs the whole string to match.
				String projectPathStr = projectPath.makeRelative().toPortableString();
				Matcher m = p.matcher(projectPathStr);
				// Every matching customization overwrites the flag, so the last one that matches
				// decides inclusion.
				if (m.matches()) {
					if (cust instanceof MInclusion) {
						included = true;
						if (!TextUtils.isEmpty(((MInclusion) cust).getReplacement())) {
							// Example: pattern "src/(.*)\.txt" with replacement "doc/$1.md" turns
							// "/src/a.txt" into "doc/a.md"; the new Path is built from the
							// replaced text as it stands.
							projectPath = new Path(m.replaceAll(((MInclusion) cust).getReplacement()));
						}
					} else if (cust instanceof MExclusion) {
						included = false;
					}
				}
			}
			if (!included) {
				return new ResourceInfo(false, projectPath);
			}
		}
		return new ResourceInfo(true, projectPath);
	}

	/** Resource information */
	static class ResourceInfo {
		/**
		 * False makes both create methods return null; projectPath holds the original or renamed
		 * path.
		 */
		boolean include;
		IPath projectPath;

		public ResourceInfo(boolean include, IPath projectPath) {
			this.include = include;
			this.projectPath = projectPath;
		}
	}

}
