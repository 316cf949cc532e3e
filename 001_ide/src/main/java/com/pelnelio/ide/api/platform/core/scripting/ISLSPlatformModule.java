package com.pelnelio.ide.api.platform.core.scripting;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;

import org.eclipse.core.runtime.CoreException;

/**
 * Api interface for the PlatformModule
 */
@ScriptReferenced
public interface ISLSPlatformModule extends IScriptModule {

	/**
	 * Module name and version constants; as interface fields they are implicitly public, static
	 * and final.
	 */
	String NAME = "platform";
	int VERSION = 0;

	/**
	 * Create a problem report archive (logs for support) as a zip file in a directory.
	 *
	 * @param directoryPath the directory to write the archive into
	 * @param fileName      the archive's file name, to which ".zip" is appended
	 * @throws CoreException
	 */
	void createReportBugLog(String directoryPath, String fileName) throws CoreException;

	/**
	 * Create a problem report archive (logs for support) as a zip file.
	 *
	 * @param fullPath      the full path of the zip file to write
	 * @throws CoreException
	 */
	void createReportBugLog(String fullPath) throws CoreException;
}
