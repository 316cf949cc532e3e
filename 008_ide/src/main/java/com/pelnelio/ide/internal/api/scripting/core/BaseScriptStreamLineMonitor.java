package com.pelnelio.ide.internal.api.scripting.core;

/**
 * Base abstract class for implementing support of IScriptStreamLineMonitor. Clients need
 * to extend BaseScriptStreamLineMonitor to fulfill the IScriptStreamLineMonitor contract.
 * <p/>
 * For more information regarding the capabilities of this class refer to its parent class
 * {@link BaseScriptStreamMonitor BaseScriptStreamMonitor}
 */
public abstract class BaseScriptStreamLineMonitor extends BaseScriptStreamMonitor
        implements IScriptStreamLineMonitor {
}
