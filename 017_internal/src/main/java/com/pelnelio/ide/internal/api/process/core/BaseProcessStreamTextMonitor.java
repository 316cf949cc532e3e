/*
 * Base process stream monitor for text monitoring, adding no state or behavior beyond the
 * interface.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamTextMonitor;

public abstract class BaseProcessStreamTextMonitor extends BaseProcessStreamMonitor 
                                                   implements IStreamTextMonitor {
	public BaseProcessStreamTextMonitor() {	}
}
