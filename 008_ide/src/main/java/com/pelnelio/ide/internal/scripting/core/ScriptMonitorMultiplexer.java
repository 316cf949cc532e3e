package com.pelnelio.ide.internal.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamMonitor;
import com.pelnelio.ide.internal.api.scripting.core.IScript;
import com.pelnelio.ide.internal.api.scripting.core.IScriptMonitor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Used to connect a single {@link IScriptMonitor} with a {@link ScriptEngine}, feeding it multiple monitors.
 */
public class ScriptMonitorMultiplexer implements IScriptMonitor
{
   private IScriptMonitor[] monitors;
   private boolean liveForever;

   private boolean started;
   private ScriptContext context;
   private Writer origWriter;
   private Writer origErrorWriter;
   private Writer scriptWriter;
   private Writer scriptErrorWriter;
   
   /**
    * Some of the following monitors might *also* be an {@link IStreamMonitor}.  If so,
    * the multiplexer connects them to the script's stdout and stderr
    * streams automatically.
    */
   public ScriptMonitorMultiplexer(IScriptMonitor[] monitors)
   {
      this.monitors = monitors;
      this.started = false;
      // If any child monitor lives forever, the whole multiplexer does.
      boolean liveForever = false;
      for (IScriptMonitor monitor : monitors)
      {
         if (monitor.isLiveForever())
         {
            liveForever = true;
            break;
         }
      }
      this.liveForever = liveForever;
   }
   
   public boolean isLiveForever()
   {
      return this.liveForever;
   }

   /**
    * Passes on the call to all child monitors.  Also installs any 
    * compatible stream writer.  With a live forever monitor, the stream
    * writers are set up only once and kept in place across executions.
    * 
    * @see ScriptMonitorMultiplexer#scriptFinished(Object, ScriptException)
    */
   @SuppressWarnings("deprecation")
   public void scriptStarted(IScript script, ScriptEngine engine)
   {
      // Replaced on every start; scriptFinished and finalize act on the most recent context.
      context = engine.getContext();
      // The first start always configures. Without live forever, every start rebuilds the writers.
      if (!this.started || !this.liveForever)
      {   
         // subsequent runs with a live forever script don't need to be re-configured
         if (origWriter == null)
         {
            origWriter = context.getWriter();
            origErrorWriter = context.getErrorWriter();
         }
         this.started = true;
         List<IStreamMonitor> streamMonList = new ArrayList<IStreamMonitor>();
         for (IScriptMonitor mon : this.monitors)
            if (mon instanceof IStreamMonitor)
               streamMonList.add((IStreamMonitor)mon);
         if (!streamMonList.isEmpty())
         {
            IStreamMonitor[] streamMons = streamMonList.toArray(new IStreamMonitor[streamMonList.size()]);
            // Stream monitors get their own stdout and stderr writers, combined with the original
            // writer when one exists.
            ScriptStreamWriter scrStdout = new ScriptStreamWriter(origWriter, false, streamMons);
            if (origWriter != null)
               scriptWriter = new DualWriter(origWriter, scrStdout);
            else
               scriptWriter = scrStdout;
            ScriptStreamWriter scrStderr = new ScriptStreamWriter(origErrorWriter, true, streamMons);
            if (origErrorWriter != null)
               scriptErrorWriter = new DualWriter(origErrorWriter, scrStderr);
            else
               scriptErrorWriter = scrStderr;
         }
      }
      
      // if we have script-specific stream writers, inject them in
      if (scriptWriter != null)
      {
         context.setWriter(scriptWriter);
         context.setErrorWriter(scriptErrorWriter);
      }
      
      for (IScriptMonitor m : monitors)
         m.scriptStarted(script, engine);
   }

   /**
    * Passes on the call to all child monitors and removes any script specific
    * stream writers, replacing the original.
    * 
    * @see ScriptMonitorMultiplexer#scriptStarted(IScript, ScriptEngine)
    */
   @SuppressWarnings("deprecation")
   public void scriptFinished(Object result, ScriptException exception)
   {
      // Live-forever writers stay installed after each run; only finalize restores them. Requires
      // a prior scriptStarted, or context is null.
      if (!liveForever)
      {
         // push out any buffered partial line to the stream monitors
         if (scriptWriter != null)
         {
            try
            {
               scriptWriter.flush();
               scriptErrorWriter.flush();
            }
            catch (IOException e)
            {
               // nothing more can be delivered
            }
         }
         // restore the original stream writers
         context.setWriter(origWriter);
         context.setErrorWriter(origErrorWriter);
      }
      
      for (IScriptMonitor m : monitors)
         m.scriptFinished(result, exception);
   }

   @SuppressWarnings("deprecation")
   protected void finalize() throws Throwable
   {
      // runs after gc, so no matter what happens, make sure we restore
      // script engine original stream writers before we disappear.  Otherwise,
      // the all script engine output might become lost.
      if (this.started)
      {
         // Skipped if scriptStarted never ran, because context would be null.
         context.setWriter(origWriter);
         context.setErrorWriter(origErrorWriter);
      }
      super.finalize();
   }

}
