package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.tcf.services.Activator;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/*
 * Copies a file to a temp location if necessary, for example if the file
 * is in a path with non-ascii characters, or otherwise uses the given
 * path for the specified file when calling the connected agent.
 */
public class TCFPathHelper {
	private File tempFile;

	public TCFPathHelper(String pathStr) {
		if (needsTempFile(pathStr)) {
			try {
				IPath path = Path.fromOSString(pathStr);
				// The temp name starts with the source file name and gets the default suffix. A
				// name shorter than three characters makes this throw, which falls back to the
				// original path.
				tempFile = File.createTempFile(path.lastSegment(), null);
				tempFile.deleteOnExit();
				FileUtils.copyFile(path.toFile(), tempFile);
				return;
			} catch (Exception e) {
				// On any failure the original, unconverted path is used instead.
				Activator.reporter.logError("TCFPathHelper could not create temp file", e);
			}
		}
		tempFile = new File(pathStr);
	}

	private boolean needsTempFile(String pathStr) {
		// A copy is needed when the path contains any non-ASCII character
		return !pathStr.matches("\\A\\p{ASCII}*\\z");
	}

	public String getPath() {
		return tempFile.getAbsolutePath();
	}
}
