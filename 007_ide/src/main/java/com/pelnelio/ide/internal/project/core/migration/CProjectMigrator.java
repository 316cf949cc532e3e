package com.pelnelio.ide.internal.project.core.migration;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/**
 * Rewrites the ids a migrated project's .cproject file refers to, for example an old SDK id to the
 * new one.
 */
public class CProjectMigrator {

	private IProjectMigrationModel model;
	private File cprojectFile;

	public CProjectMigrator(IProjectMigrationModel model, File cprojectFile) {
		this.model = model;
		this.cprojectFile = cprojectFile;
	}

	/**
	 * Replaces every occurrence of oldId in the .cproject file and writes the result to newFile,
	 * which may be the same file. When anything was replaced, the model's descriptor takes newId as
	 * its SDK.
	 */
	public void migrateTo(File newFile, String oldId, String newId) throws CoreException {
		String content;
		try {
			content = new String(FileUtils.readFileContents(cprojectFile, "UTF-8"));
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("failed to read " + cprojectFile, e);
		}
		if (!content.contains(oldId)) {
			if (!newFile.equals(cprojectFile)) {
				writeFile(newFile, content);
			}
			return;
		}
		writeFile(newFile, content.replace(oldId, newId));
		if (model != null) {
			model.getDescriptor().setSdkId(newId);
		}
	}

	private void writeFile(File file, String content) throws CoreException {
		try {
			FileUtils.writeFileContents(file, content.toCharArray(), "UTF-8");
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("failed to write " + file, e);
		}
	}
}
