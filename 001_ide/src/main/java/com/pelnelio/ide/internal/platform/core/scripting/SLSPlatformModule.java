/*
 * Script module, registered under the name "platform", that writes a bug report zip archive. The
 * two-argument overload joins a directory and a file name, adds ".zip", and passes the result to
 * the one-path overload. That overload builds the archive and writes it. Empty input or a failed
 * write surfaces as a CoreException from the bundle's reporter.
 */
package com.pelnelio.ide.internal.platform.core.scripting;

import com.pelnelio.ide.api.platform.core.scripting.ISLSPlatformModule;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.platform.core.BugReportArchive;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.platform.core.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SLSPlatformModule implements ISLSPlatformModule {

	/**
	 * The engine context is accepted but not kept.
	 */
	public SLSPlatformModule(ScriptEngineContext context) {
	}

	@Override
	public String getName() {
		return "platform";
	}
	
	public int getVersion() {
		return VERSION;
	}

	@Override
	public void createReportBugLog(String directoryPath, String fileName) throws CoreException {
		if (TextUtils.isEmpty(directoryPath) || (TextUtils.isEmpty(fileName))) {
			throw Activator.reporter.newCoreException("Directory path or file name was empty!");
		}
		
		// Example: "/tmp" and "bug" give "/tmp/bug.zip". The extension is always appended, so
		// "bug.zip" becomes "bug.zip.zip".
		IPath fullPath = new Path(directoryPath).append(fileName + ".zip");
		createReportBugLog(fullPath.toString());
	}

	@Override
	public void createReportBugLog(String fullPath) throws CoreException {
		if (TextUtils.isEmpty(fullPath)) {
			throw Activator.reporter.newCoreException("Path was empty!");
		}

		BugReportArchive rep = new BugReportArchive();
		rep.addAnonymousFileGroups();
		try {
			rep.writeArchive(fullPath);
		} catch (Throwable t) {
			throw Activator.reporter.newCoreException("Failed to write archive!", t);
		}
	}


}
