package com.pelnelio.ide.scripting.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;

import java.io.IOException;
import java.net.URI;

/**
 * Interface for the SLS URI module
 */
public interface ISLSUriModule extends IScriptModule {

	/** Module name */
	String NAME = "uri";
	
	/** Module version */
	int VERSION = 0;
	
	/**
	 * Converts the given URI into a normalized file system path. To ensure standard conversion between
	 * different platforms and script engines, you must use this function, or the fromFilePath API to convert
	 * between a URI and file path.
	 * <ul>
	 * <li>On Windows, the path is normalized to always use the backslash as a path delimiter</li>
	 * <li>It must be an absolute path with a drive letter</li>
	 * </ul>
	 * 
	 * If the given URI is not a file path with absolute path with a drive letter, it is resolved against the studio
	 * project root. The returned path will be a normalized, absolute file system path.
	 * 
	 * NOTE: In the future, it is expected that this function will return a URI to a Remote file system,
	 * or call out to Remote agents to get the file system path. When this happens, a conversion failure is possible
	 * as the remote path may not be accessible via a file system. Thus, do not assume that you can use the returned
	 * value as an actual path. Instead, use it as an opaque reference to the original URI.
	 * 
	 * @param uri The uri to convert. Can be a native javascript string, or a Java URI type
	 * @return Returns the file system path
	 * @throws IOException Thrown on file conversion errors
	 */
	String toFilePath(Object uri) throws IOException;
	
	/**
	 * Converts the given file system path into a URI type.
	 * <ul>
	 * <li>The path delimeter character is converted to a forward slash if not used already</li>
	 * <li>It must be an absolute path with a drive letter</li>
	 * </ul>
	 * 
	 * If the given path is not an absolute path with a drive letter, it is assumed it is relative to the studio
	 * project root.
	 * 
	 * @param path The file system path to convert
	 * @return Returns a standardized file:// URI for the given path
	 */
	URI fromFilePath(String path);
	
	/**
	 * Resolves a URI against the given baseUri. The given uri is interpreted relative to the given baseUri.
	 * If the baseUri is not set, the studio project root is assumed for the base location.
	 * 
	 * @param baseUri The native javascript string or Java URI type to use as the base uri
	 * @param relativeUri The native javascript string or Java URI to combine with the baseUri to resolve
	 * an absolute URI reference
	 * @return Returns the resolved absolute URI
	 * @throws IOException If the given baseUri or relativeUri are absolute file path's and the drive letters
	 * do not match
	 */
	Object resolveFrom(Object baseUri, Object relativeUri) throws IOException;
	
	/**
	 * Ensures the given URI maps to a directory
	 * 
	 * @param dirUri Either a string or java URI to ensure maps to a directory
	 * @return If dirUri is resolved as a file, returns the parent uri. If dirUri maps to an existing directory,
	 * then it is returned as-is. If the dirUri does not map to an existing file system object, then it is always
	 * assumed to be a directory.
	 * @throws IOException Thrown on file system access errors
	 */
	Object ensureDirectory(Object dirUri) throws IOException;
}
