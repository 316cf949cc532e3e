package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamTextMonitor;

/**
 * This is a script line monitor and an IO stream text monitor. It is the
 * contract for the external process-launching call back from the
 * IScriptMonitor.
 * 
 */
public interface IScriptStreamTextMonitor extends IScriptMonitor, IStreamTextMonitor
{
	// all done in superinterfaces
}
