package com.pelnelio.ide.scripting.python;

import com.pelnelio.ide.internal.api.scripting.core.IScript;
import com.pelnelio.ide.internal.api.scripting.core.IScriptEngineConfiguration;
import com.pelnelio.ide.internal.api.scripting.core.Script;
import com.pelnelio.ide.internal.scripting.python.Activator;

import javax.script.ScriptEngine;

import org.eclipse.core.runtime.CoreException;

/**
 * Convenience methods for creating instances of Python script engine.
 *
 */
public final class PythonScripting {
	
	/**
	 * Identifier of this Python script.
	 */
	public static final String PYTHON_SCRIPT_ID = "com.pelnelio.ide.script.python"; //$NON-NLS-1$
	
	/**
	 * Get scriptable Python script for configuration purpose.
	 * 
	 * @return scriptable Python script 
	 * @throws CoreException Scriptable Python script could not be located.
	 */
	public static IScript getPythonScript() throws CoreException {
		// Whatever is registered under this id must implement IScript; any other
		// descriptor type throws ClassCastException, not CoreException.
		final IScript script = Script.registry().findDescriptor(PYTHON_SCRIPT_ID);
		// A null result means nothing is registered under the id; it becomes a CoreException so
		// callers handle one checked failure.
		if (script == null) {
				throw Activator.reporter.newCoreException(
					"failed to locate " + PYTHON_SCRIPT_ID);
		}
		return script;
	}
	
	/**
	 * Create new Python script engine configuration. 
	 * 
	 * @return new Python script engine configuration. 
	 * @throws CoreException Creation of engine configuration failed.
	 */
	public static IScriptEngineConfiguration createPythonConfiguration() throws CoreException {
		// Each call repeats the registry lookup, so a missing script surfaces here as
		// CoreException.
		return getPythonScript().createConfiguration();
	}

	/**
	 * Create new Python script engine. 
	 * 
	 * @param configuration Scripting engine configuration.
	 * @return new Python script engine.
	 * @throws CoreException Creating of new Python engine failed.
	 */
	public static ScriptEngine createPythonScriptEngine(final IScriptEngineConfiguration configuration) throws CoreException {
		// The configuration is passed through unchanged.
		return getPythonScript().createEngine(configuration);
	}

	
}
