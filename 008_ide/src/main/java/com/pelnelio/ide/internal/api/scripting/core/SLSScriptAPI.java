package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * The SLS API object that provides the name to script module mapping and access
 * to the modules in JavaScript or Groovy
 * 
 */
public final class SLSScriptAPI implements ISLSScriptAPI, IScriptAttributeReadingClassExtension, IScriptArrayIndexingClassExtension
{
	/* The modules that this API exposes through its interface */
	private Map<String, IScriptModule> modules = new HashMap<String, IScriptModule>();

	/** The script against which this API is linked */
	private IScript script;

	/** The context in which this whole machinery is workign */
	private ScriptEngineContext context;

	/**
	 * The script is read from the context once, here, so the context must already carry it.
	 */
	public SLSScriptAPI(final ScriptEngineContext context)
	{
		super();
		this.context = context;
		this.script = context.getScript();
	}

	/**
	 * Drops module references even when dispose was never called explicitly.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		dispose();
		script = null;
	}

	@Override
	public void dispose()
	{
		modules.clear();
	}

	/**
	 * Stores a null placeholder so the name is listed by getModuleNames before the module is
	 * loaded.
	 */
	@NoScript
	public synchronized void registerModule(String name)
	{
		modules.put(name, null);
	}

	/**
	 * Ensures that the module is loaded.
	 * 
	 * @param name
	 *            the name of the module
	 * @return the module, or null if not available
	 */
	@NoScript
	protected synchronized IScriptModule ensureModule(String name) throws CoreException
	{
		// A null value means not yet loaded, whether the name was only registered or never seen.
		IScriptModule module = modules.get(name);
		if (module == null)
		{
			IScriptModuleProvider provider = ScriptModule.registry().getScriptModuleProvider(name);
			if (provider != null)
			{
				module = provider.getModule(context);
				// If the provider returns null on error, null is stored and the next call asks the
				// provider again.
				modules.put(name, module);
			}
			else
			{
				return null;
			}
		}
		return module;
	}

	@Override
	public String getName()
	{
		return "Studio"; //$NON-NLS-1$
	}

	@Override
	public int getVersion()
	{
		return VERSION;
	}

	/**
	 * Overrides without a throws clause, so CoreException can only leave as an unchecked
	 * exception.
	 */
	@Override
	public Object getModule(String name)
	{
		// TODO eliminate stockConfigs nonsense
		if ("stockConfigs".equals(name)) //$NON-NLS-1$
		{
			// "stockConfigs" is accepted as an alias for "stockConfig".
			name = "stockConfig"; //$NON-NLS-1$
		}

		try
		{
			return script.wrapObject(ensureModule(name));
		}
		catch (CoreException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public Collection<String> getModuleNames()
	{
		// This is the live key view of the map, not a copy, so dispose empties it; getDirectory
		// takes a snapshot.
		return modules.keySet();
	}

	@Override
	public Object getAttribute(String name) throws NoSuchFieldError
	{

		// TODO eliminate stockConfigs nonsense
		if ("stockConfigs".equals(name)) //$NON-NLS-1$
		{
			name = "stockConfig"; //$NON-NLS-1$
		}

		Object module;
		try
		{
			module = ensureModule(name);
			if (module == null)
			{
				throw new NoSuchFieldError("no such module: " + name); //$NON-NLS-1$
			}
			return module;
		}
		catch (CoreException e)
		{
			// initCause returns Throwable, hence the cast; the CoreException stays reachable as
			// the cause.
			throw (NoSuchFieldError) new NoSuchFieldError("no such module: " + name).initCause(e);
		}
	}

	@Override
	public String[] getDirectory()
	{
		Collection<String> mods = getModuleNames();
		return mods.toArray(new String[mods.size()]);
	}

	@Override
	public Object getItemForIndex(Object index) throws ArrayIndexOutOfBoundsException, IllegalArgumentException
	{
		String name = String.valueOf(index);
		// Only String indexes name modules; anything else is rejected with its text as the
		// message. The module is returned unwrapped and may be null.
		if (index instanceof String)
		{
			try
			{
				return ensureModule((String) index);
			}
			catch (CoreException e)
			{
				throw new RuntimeException(e);
			}
		} else
		{
			throw new IllegalArgumentException(name);
		}
	}
	
	@Override
	public void raiseException(Object obj) throws java.lang.Exception
	{
		throw (java.lang.Exception) script.wrapObjectAsCheckedException(obj);
	}
}
