package com.pelnelio.ide.internal.api.project.core.importer;

import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.ImportProjectRecord;

import java.io.File;

/**
 * A project found by the {@link ImportProjectScanningEngine}: the external type that found it, the
 * scanned root it was found under, its record and the newest file time under its directory. The
 * project name starts as the record's name and may be changed to make it unique.
 */
public class ImportProjectInfo {

	private final IExternalProjectType extProjectType;
	private final File root;
	private final ImportProjectRecord record;
	private final long newestFileTime;
	private String projectName;

	public ImportProjectInfo(IExternalProjectType extProjectType, File root, ImportProjectRecord record, long newestFileTime) {
		this.extProjectType = extProjectType;
		this.root = root;
		this.record = record;
		this.newestFileTime = newestFileTime;
		this.projectName = record.getName();
	}

	public IExternalProjectType getExtProjectType() {
		return extProjectType;
	}

	public File getRoot() {
		return root;
	}

	public ImportProjectRecord getImportProjectRecord() {
		return record;
	}

	public File getProjectFile() {
		return record.getProjectFile();
	}

	/**
	 * The project file itself when it is a directory, otherwise the directory holding it.
	 */
	public File getProjectDirectory() {
		File file = getProjectFile();
		return file.isDirectory() ? file : file.getParentFile();
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public long getNewestFileTime() {
		return newestFileTime;
	}

	/**
	 * The same project file found by the same external type is the same project.
	 */
	@Override
	public int hashCode() {
		return 31 * getProjectFile().hashCode() + extProjectType.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ImportProjectInfo))
			return false;
		ImportProjectInfo other = (ImportProjectInfo) obj;
		return getProjectFile().equals(other.getProjectFile()) && extProjectType.equals(other.extProjectType);
	}

	@Override
	public String toString() {
		return projectName + " (" + getProjectFile() + ")";
	}
}
