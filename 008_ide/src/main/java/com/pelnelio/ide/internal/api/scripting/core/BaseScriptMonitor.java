package com.pelnelio.ide.internal.api.scripting.core;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Base abstract class for implementing support of IScriptMonitor. Clients need to extend
 * BaseScriptMonitor to fulfill the IScriptMonitor contract
 */
public abstract class BaseScriptMonitor implements IScriptMonitor {

    protected ScriptEngine engine;
    protected ScriptException exception;
    
    public BaseScriptMonitor() {
        super();
    }

    /**
     * Monitors are not kept alive past a script by default; subclasses override this to change it.
     */
    public boolean isLiveForever() {
        return false;
    }
    
    public void scriptStarted(IScript script, ScriptEngine engine) {
        // Kept so subclasses can reach the running engine. The exception from scriptFinished is
        // stored as passed, so it stays null after a run without error.
        this.engine = engine;
    }
    
    public void scriptFinished(Object result, ScriptException ex) {
        this.exception = ex;
    }

}
