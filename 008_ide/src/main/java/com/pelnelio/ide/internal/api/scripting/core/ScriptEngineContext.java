package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import javax.script.ScriptEngine;

/**
 * This is the context to create the script engine.
 * 
 */
@NoScript
public class ScriptEngineContext
{
	/** The injected engine of the script */
	private ScriptEngine engine;

	/** The injected configuration of the script */
	private IScriptEngineConfiguration config;

	/** The injected descriptor of the engine to provide access to the script */
	private IScript script;

	/**
	 * Values are stored as given, with no null checks; getters return exactly these instances.
	 */
	public ScriptEngineContext(IScript script, IScriptEngineConfiguration config, ScriptEngine engine)
	{
		this.script = script;
		this.config = config;
		this.engine = engine;
	}

	public IScript getScript()
	{
		return script;
	}

	public IScriptEngineConfiguration getConfiguration()
	{
		return config;
	}

	public ScriptEngine getEngine()
	{
		return engine;
	}

}
