package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.scripting.core.ScriptMonitorMultiplexer;

import java.util.Collection;

import javax.script.ScriptContext;

/**
 * This is a base abstract class that supports the already fulfilled requirements
 * and adds leverage to the fulfillment of other requirements by
 * interface clients.
 * <p/><i>Note:</i> Keep in mind that this implements the
 * {@link IDescriptor IDescriptor} interface and hence must provide
 * behavior for the sections of functional it fulfills
 */
public abstract class BaseScript extends BaseDescriptor implements IScript {
    
    public BaseScript() {
        super();
    }
    
    /**
     * Creates a script descriptor from the supplied metadata descriptor.
     */
    public BaseScript(MDescriptor desc) {
        super(desc);
    }
    
    /**
     * Expects the "fileExtensions" property to hold a Collection, which is joined with ", ".
     */
    public String toString() {
        return new StringBuilder(this.getClass().getSimpleName())
            .append("; name=").append(getName())
            .append("; extensions=")
            .append(TextUtils.catenateStrings((Collection)getProperty("fileExtensions"), ", "))
            .toString();
    }
    
    /**
     * Scope name this descriptor reports to BaseDescriptor as its default property scope.
     */
    protected String getDefaultPropertyScope() {
        return "scriptSupport";
    }
    
    /**
     * The context is not used; every supplied monitor receives the events through one multiplexer.
     */
    protected IScriptMonitor createScriptMonitor(ScriptContext context, IScriptMonitor[] monitors) {
        return new ScriptMonitorMultiplexer(monitors);
    }
}
