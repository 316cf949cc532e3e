package com.pelnelio.ide.internal.project.core.migration.projects;

import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Structure provider whose elements are {@link File}s of the local file system.
 */
public class FileSystemStructureProvider implements IImportStructureProvider {

	public static final FileSystemStructureProvider INSTANCE = new FileSystemStructureProvider();

	private FileSystemStructureProvider() {
	}

	/**
	 * The files and folders in a folder; a plain file has none.
	 */
	@Override
	public List<File> getChildren(Object element) {
		File[] children = ((File) element).listFiles();
		return children == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(children));
	}

	/**
	 * A stream the caller must close, or null (logged) when the file cannot be opened.
	 */
	@Override
	public InputStream getContents(Object element) {
		try {
			return new FileInputStream((File) element);
		} catch (IOException e) {
			Activator.reporter.logError("cannot open " + element, e);
			return null;
		}
	}

	@Override
	public String getFullPath(Object element) {
		return ((File) element).getAbsolutePath();
	}

	/**
	 * The file name; a file system root, which has none, is labelled with its path.
	 */
	@Override
	public String getLabel(Object element) {
		File file = (File) element;
		String name = file.getName();
		return name.isEmpty() ? file.getPath() : name;
	}

	@Override
	public boolean isFolder(Object element) {
		return ((File) element).isDirectory();
	}
}
