/*
 * Delegates every ScriptEngine call to a wrapped engine. All five final eval overloads lead into
 * eval(Reader, Bindings), so a subclass that overrides only that method sees every evaluation.
 * String scripts are turned into a StringReader, and context forms pass on the context's
 * ENGINE_SCOPE bindings.
 */
package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.io.Reader;
import java.io.StringReader;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;

/**
 * The engine wrapper that wraps an existing engine. It can be used to monitor
 * or extend the wrapped engine.
 * 
 */
@NoScript
public class WrappedScriptEngine implements ScriptEngine
{

	/**
	 * The delegate that receives every call, including the evaluation finally reached from each
	 * eval overload.
	 */
	protected ScriptEngine wrapped;

	public WrappedScriptEngine (ScriptEngine wrapped)
	{
		super();
		this.wrapped = wrapped;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable
	{
		// Scopes and bindings both come from the wrapped engine's context, so this empties the
		// delegate's bindings for each scope it reports.
		for (Integer scope : getContext().getScopes())
		{
			getBindings(scope).clear();
		}
		super.finalize();
	}

	@Override
	public final Object eval(String script, ScriptContext context) throws ScriptException
	{
		return eval(new StringReader(script), context);
	}

	@Override
	public final Object eval(Reader reader, ScriptContext context) throws ScriptException
	{
		// Only the ENGINE_SCOPE bindings of the given context are handed on; its other scopes are
		// not passed to eval(Reader, Bindings).
		return eval(reader, context.getBindings(ScriptContext.ENGINE_SCOPE));
	}

	@Override
	public final Object eval(String script) throws ScriptException
	{
		// Example: eval("x") goes to eval(String, ScriptContext), then to eval(Reader,
		// ScriptContext) with a StringReader, then to eval(Reader, Bindings) with the engine-scope
		// bindings of getContext().
		return eval(script, getContext());
	}

	@Override
	public final Object eval(Reader reader) throws ScriptException
	{
		return eval(reader, getContext());
	}

	@Override
	public final Object eval(String script, Bindings bindings) throws ScriptException
	{
		return eval(new StringReader(script), bindings);
	}

	/**
	 * Reached from every other eval overload; subclasses override this to monitor or extend
	 * evaluation.
	 */
	@Override
	public Object eval(Reader reader, Bindings bindings) throws ScriptException
	{
		return wrapped.eval(reader, bindings);
	}

	@Override
	public void put(String key, Object value)
	{
		wrapped.put(key, value);
	}

	@Override
	public Object get(String key)
	{
		return wrapped.get(key);
	}

	@Override
	public Bindings getBindings(int scope)
	{
		return wrapped.getBindings(scope);
	}

	@Override
	public void setBindings(Bindings bindings, int scope)
	{
		wrapped.setBindings(bindings, scope);
	}

	@Override
	public Bindings createBindings()
	{
		return wrapped.createBindings();
	}

	@Override
	public ScriptContext getContext()
	{
		// Returns the wrapped engine's context, so the context-free eval overloads evaluate
		// against the delegate's own bindings.
		return wrapped.getContext();
	}

	@Override
	public void setContext(ScriptContext context)
	{
		wrapped.setContext(context);
	}

	@Override
	public ScriptEngineFactory getFactory()
	{
		return wrapped.getFactory();
	}
}
