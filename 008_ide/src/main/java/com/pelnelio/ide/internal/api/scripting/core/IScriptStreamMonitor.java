package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamMonitor;

/**
 * This is a monitor for the script called from the command line. It has the
 * stream monitor aspect, which monitors the outcome of the executed script,
 * when intercepting the stdout and stderr
 * 
 */
public interface IScriptStreamMonitor extends IScriptMonitor, IStreamMonitor
{
	// all done in superinterfaces
}
