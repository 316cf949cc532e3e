/*
 * Combines the base process stream monitor lifecycle with the line-monitor interface, adding no
 * state or behavior.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamLineMonitor;

public abstract class BaseProcessStreamLineMonitor extends BaseProcessStreamMonitor 
								                   implements IStreamLineMonitor {
	public BaseProcessStreamLineMonitor() { }
}
