/*
 * Turns .slsproj files into import records and project models. findProjects scans one directory
 * without descending and names each record after the project its file describes. createImportModel
 * then loads the full model from the record's file, or from the descriptor's input location when
 * there is no record.
 */
package com.pelnelio.ide.internal.project.core.external;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectRecord;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.util.QuickProjectXMLParser;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Finds .slsproj files and loads them as the model of the project to import.
 */
public class SlsProjImporter implements IExternalProjectImporter {

	public static final String EXTENSION = ".slsproj"; //$NON-NLS-1$

	@Override
	public String getSuperExternalProjectTypeId() {
		// Null: this importer names no super external project type.
		return null;
	}

	/**
	 * One record per .slsproj file in the directory, named after the project the file describes,
	 * or after the file when it names none.
	 */
	@Override
	public ImportProjectRecord[] findProjects(File directory) {
		// Only regular files directly in the directory whose names end with the extension;
		// listFiles gives null when the path is not a directory or cannot be read.
		File[] files = directory.listFiles(f -> f.isFile() && f.getName().endsWith(EXTENSION));
		if (files == null) {
			return new ImportProjectRecord[0];
		}
		List<ImportProjectRecord> records = new ArrayList<ImportProjectRecord>();
		for (File file : files) {
			String name = null;
			// A file that cannot be parsed is logged as a warning and left out, so it yields no
			// record.
			try {
				MDescriptor desc = new QuickProjectXMLParser().parseSlsProj(file);
				name = desc.getName();
			} catch (CoreException e) {
				Activator.reporter.logWarning("cannot read " + file + ": " + e.getMessage());
				continue;
			}
			if (TextUtils.isEmpty(name)) {
				// Falls back to the file name without its extension, e.g. "motor.slsproj" gives
				// "motor".
				name = file.getName().substring(0, file.getName().length() - EXTENSION.length());
			}
			records.add(new ImportProjectRecord(file, name));
		}
		return records.toArray(new ImportProjectRecord[records.size()]);
	}

	@Override
	public IStatus getImportMessage(ImportMode importMode) {
		return new Status(IStatus.OK, Activator.ID, "New projects are created from the project descriptions; their files are set up by "
				+ importMode.getLabel() + ".");
	}

	/**
	 * Loads the project model from the record's file, or from the descriptor's input location.
	 */
	@Override
	public MProject createImportModel(IImportProjectDescriptor d, IProgressMonitor monitor) throws CoreException {
		// The record's file wins over the input location whenever a record is set.
		File file = d.getImportProjectRecord() != null ? d.getImportProjectRecord().getProjectFile() : d.getInputLocation();
		// A null file, a directory or a missing file all end in a CoreException instead of a load.
		if (file == null || !file.isFile()) {
			throw Activator.reporter.newCoreException("no project description to import: " + file);
		}
		return ProjectModelUtils.loadProjectModel(file.toURI());
	}
}
