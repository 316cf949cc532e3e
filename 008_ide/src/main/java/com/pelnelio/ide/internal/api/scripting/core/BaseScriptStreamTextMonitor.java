package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamTextMonitor;

/**
 * Base abstract class for implementing support of IStreamTextMonitor. Clients
 * need to extend BaseScriptStreamTextMonitor to fulfill the IStreamTextMonitor
 * contract.
 * <p/>
 * For more information regarding the capabilities of this class refer to its parent class
 * {@link BaseScriptStreamMonitor BaseScriptStreamMonitor}
 */
public abstract class BaseScriptStreamTextMonitor extends BaseScriptStreamMonitor
        implements IStreamTextMonitor {
}
