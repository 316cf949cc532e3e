package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamMonitor;

/**
 * Base abstract class for implementing support of IStreamMonitor. Clients need
 * to extend BaseScriptStreamMonitor to fulfill the IStreamMonitor contract.
 * <p/>
 * For more information regarding the capabilities of this class refer to its parent class
 * {@link BaseScriptMonitor BaseScriptMonitor}
 */
public abstract class BaseScriptStreamMonitor extends BaseScriptMonitor implements IStreamMonitor {

}
