package com.pelnelio.ide.internal.api.project.core;

import java.io.File;

/**
 * One importable project found by an {@link IExternalProjectImporter}: the project file (or
 * directory) and the name the project has there.
 */
public class ImportProjectRecord {

	private final File projectFile;
	private final String name;

	public ImportProjectRecord(File projectFile, String name) {
		this.projectFile = projectFile;
		this.name = name;
	}

	public File getProjectFile() {
		return projectFile;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + " (" + projectFile + ")";
	}
}
