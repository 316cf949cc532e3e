/*
 * Starts the script server from the workbench's early-startup hook and logs a launch failure
 * instead of letting it escape.
 */
package com.pelnelio.ide.internal.scripting.core.server;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptServerUtils;
import com.pelnelio.ide.internal.scripting.core.Activator;

import java.io.IOException;

import org.eclipse.ui.IStartup;

/**
 * Launches the script server once when the workbench comes up.
 */
public class ScriptServerStartup implements IStartup
{
	@Override
	public void earlyStartup()
	{
		try
		{
			ScriptServerUtils.launchScriptServer();
		} catch (IOException e)
		{
			// The IOException is only logged, so earlyStartup returns normally.
			Activator.reporter.logError("failed to launch the script server", e);
		}
	}
}
