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
	 * Create a problem report using summary for view header and description to be sent along with logs to support.
	 *
	 * @param name        summary for view header
	 * @param description to be sent along with logs to support
	 * @throws CoreException
	 */
	void createReportBugLog(String name, String description) throws CoreException;

	/**
	 * Create a problem report using summary for view header.
	 *
	 * @param name        summary for view header
	 * @throws CoreException
	 */
	void createReportBugLog(String name) throws CoreException;
}
