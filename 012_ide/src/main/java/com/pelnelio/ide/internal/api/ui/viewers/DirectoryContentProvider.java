package com.pelnelio.ide.internal.api.ui.viewers;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of the folders of the file system. The input is an array of root folders (such as
 * File.listRoots()) or a single folder; every node is a File of a folder, and its children are
 * its subfolders, sorted by name. Files are not shown.
 */
public class DirectoryContentProvider implements ITreeContentProvider {

	private static final File[] NO_FILES = new File[0];

	private static final FileFilter DIRECTORIES = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof File[]) {
			return (File[]) inputElement;
		}
		return getChildren(inputElement);
	}

	/**
	 * A folder that can't be listed (no access) has no children.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof File)) {
			return NO_FILES;
		}
		File[] dirs = ((File) parentElement).listFiles(DIRECTORIES);
		if (dirs == null) {
			return NO_FILES;
		}
		Arrays.sort(dirs);
		return dirs;
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof File ? ((File) element).getParentFile() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
