package com.pelnelio.ide.internal.project.core.migration.projects;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Elements are plain Object, yet getChildren returns File lists. An implementation has to accept
 * the File children it hands out when they are passed back in.
 */
public interface IImportStructureProvider 
{
	/**
	 * Returns the immediate children (resource or file systems objects) of the passed element.
	 * @param element
	 */
	public List<File> getChildren(Object element);
	
	/**
	 * Returns the input stream for the given object.
	 * @param element
	 */
	public InputStream getContents(Object element);
	
	/**
	 * Returns the full path of the given element.
	 * @param element
	 */
	public String getFullPath(Object element);
	
	/**
	 * Returns the name of the given element.
	 * @param element
	 */
	public String getLabel(Object element);
	
	/**
	 * Returns whether the passed resource is a folder.
	 * @param element
	 */
	public boolean isFolder(Object element);
}
