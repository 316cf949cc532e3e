package com.pelnelio.ide.internal.api.scripting.core;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * The script monitor is used to report progress and result of script execution
 * as well at to provide the engine to the receiver.
 * 
 */
public interface IScriptMonitor 
{
	/**
	 * Called when the script has started
	 * 
	 * @param descriptor
	 *            the script which just started
	 * @param engine
	 *            the engine support the script
	 */
	public void scriptStarted(IScript descriptor, ScriptEngine engine);

	/**
	 * Called when the script has been finished
	 * 
	 * @param returnValue
	 *            the return value or null if canceled
	 * @param scriptException
	 *            if non-null, the exception thrown by the script or null if
	 *            completed normally
	 */
	public void scriptFinished(Object returnValue, ScriptException scriptException);

	/**
	 * Returns true if the monitor should stay alive after the monitored script
	 * has terminated, false if its work is done when it is terminats
	 * 
	 * @return see method overview
	 */
	public boolean isLiveForever();

}
