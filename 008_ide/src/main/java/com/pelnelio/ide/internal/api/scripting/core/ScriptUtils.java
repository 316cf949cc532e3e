package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.Policy;
import com.pelnelio.ide.internal.scripting.core.Activator;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Utilties to facilitate the script calls and handling of the exception stacks
 * 
 */
@NoScript
public final class ScriptUtils
{
	private ScriptUtils()
	{
	}

	/**
	 * Unwraps a throwable until it is not a "dummy" Java wrapper
	 * 
	 * @param e
	 *            the exception to unrap
	 * @return the unwrapped throwable
	 */
	public static Throwable unwrapThrowable(Throwable e)
	{
		// Strips wrapper types while a cause exists; stops at the first other type or at a wrapper
		// without a cause. Any RuntimeException counts, including SpecificScriptException. Null
		// input returns null.
		while (e != null && (e instanceof ExecutionException || e instanceof InvocationTargetException || e instanceof ScriptException || e instanceof RuntimeException))
		{
			if (e.getCause() != null)
			{
				e = e.getCause();
			}
			else
			{
				break;
			}
		}
		return e;
	}

	/**
	 * Unwraps the reason of core exception if availalbe. Some exceptions are
	 * passed through a wrapper
	 * 
	 * @param e
	 *            the core exception to be unwrapped.
	 * @return the unwrapped throwable
	 */
	public static Throwable unwrapCoreException(CoreException e)
	{
		Throwable t = e.getStatus().getException();
		if (t == null)
		{
			// With no nested exception, the CoreException itself is the most specific throwable.
			return e;
		}
		else
		{
			return unwrapThrowable(t);
		}
	}
	
	/**
	 * Calls another script as file.
	 * @param scriptPath the path to the script
	 * @param args the arguments to pass to the script
	 * @throws CoreException if script was not found or an exception occurred, an error is reported with the reason
	 */
	public static void callScript(IPath scriptPath, String ... args) throws CoreException
	{
		// With a null language, the engine is chosen from the path alone.
		IScript script = Script.registry().getScriptByPathOrLanguage(scriptPath, null);
		IScriptEngineConfiguration engineCfg = script.createConfiguration();
		engineCfg.setScriptFilePath(scriptPath);
		engineCfg.setScriptArguments(args);
		final ScriptEngine engine = script.createEngine(engineCfg);
		// Now run the script
		FileReader reader = null;
		try
		{
			reader = new FileReader(scriptPath.toFile());
			engine.eval(reader);
		}
		catch (IOException ex)
		{
			throw Activator.reporter.newCoreException("failed to open script", ex);
		}
		catch (ScriptException ex)
		{
			// Unwrapped so the report carries the script's own failure rather than engine
			// wrappers.
			throw Activator.reporter.newCoreException("Script Failed", unwrapThrowable(ex));
		}
		finally
		{
			// Runs on success and on both failure paths, so the file is never left open.
			Policy.close(reader);
		}
	}
	
	/**
	 * Checks for a locked script object, signaling that the current thread is maybe waiting for a particular script to be processed.
	 * @return true if the current thread holds an explicit lock on a script engine object
	 */
	public static boolean isThreadLockedOnScript()
	{
		// Thread.holdsLock checks only the calling thread; the first held lock answers true, so
		// callers avoid waiting on a script they themselves block.
		IScript[] engines = Script.registry().getAllDescriptors();
		for (IScript engine : engines)
		{
			for (Object lockObject: engine.getLockingObjects())
			{
				if (Thread.holdsLock(lockObject))
				{
					// The current thread holds for sure at least a script locking object. It is thus responsible for the script and cannot wait for it.
					return true;
				}
			}
		}
		
		// No current thread is holding a script
		return false;
	}

}
