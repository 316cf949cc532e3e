package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamLineMonitor;

/**
 * This is a script line monitor and an IO stream line monitor. It is the
 * contract for the external process-launching call back from the
 * IScriptMonitor.
 * 
 */
public interface IScriptStreamLineMonitor  extends IScriptStreamMonitor, IStreamLineMonitor
{
	// all done in superinterfaces
}
