package com.pelnelio.ide.internal.scripting.core;

import java.io.IOException;
import java.io.Writer;

/**
 * A {@link Writer} that writes everything to two writers, e.g. a script's original output and its
 * stream monitors.
 */
public class DualWriter extends Writer
{
   private final Writer first;
   private final Writer second;

   public DualWriter(Writer first, Writer second)
   {
      this.first = first;
      this.second = second;
   }

   @Override
   public void write(char[] cbuf, int off, int len) throws IOException
   {
      first.write(cbuf, off, len);
      second.write(cbuf, off, len);
   }

   @Override
   public void flush() throws IOException
   {
      first.flush();
      second.flush();
   }

   @Override
   public void close() throws IOException
   {
      try
      {
         first.close();
      } finally
      {
         second.close();
      }
   }
}
