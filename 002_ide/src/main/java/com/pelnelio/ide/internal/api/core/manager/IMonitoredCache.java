package com.pelnelio.ide.internal.api.core.manager;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Cache of files keyed by relative path, each file paired with a code string. Cache clear
 * listeners are registered here and can be removed again.
 */
public interface IMonitoredCache {

	String getId();

	void clearCache();

	void addCacheClearListener(ICacheClearListener listener);

	void removeCacheClearListener(ICacheClearListener listener);

	/**
	 * Adds a file at a given path with a given code value.
	 * 
	 * @param destRelPath
	 *            The relative path of the file to add.
	 * @param code
	 *            The code value to add which represents the file value.
	 */
	void addFile(IPath destRelPath, String code);

	/**
	 * Removes a file from the cache
	 * 
	 * @param destRelPath
	 *            The relative path of the file to remove.
	 */
	boolean removeFile(IPath destRelPath);

	/**
	 * Retrieves the code which represents the cache file at a given relative path.
	 * 
	 * @param destRelPath
	 *            The relative path of the file
	 * 
	 * @return The code associated, or null, if no file or code with given relative
	 *         path is found
	 */
	String retrieveFile(IPath destRelPath);

	/**
	 * Gets the cache file at a particular relative path
	 * 
	 * @param destRelPath
	 *            The relative path of the file to find.
	 * 
	 * @return The cached file, or null, if it doesn't exists anymore.
	 */
	File getCacheFile(IPath destRelPath);

}
