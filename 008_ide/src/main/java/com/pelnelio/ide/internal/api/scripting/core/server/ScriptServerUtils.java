package com.pelnelio.ide.internal.api.scripting.core.server;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.scripting.core.Activator;
import com.pelnelio.ide.internal.scripting.core.server.ScriptServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;

/**
 * Holds the one script server for this JVM in a static field; all methods are static.
 */
public final class ScriptServerUtils
{
   /** The maximum number of concurrently running script servers on a single machine. */
   private static final int MAX_RUNNING_SERVERS = 4;

   /** The single script server instance for this workspace. */
   private static ScriptServer scriptServer;

   /**
    * Launches the {@link ScriptServer}, if not already running.
    * <p>
    * Will start a server on {@link ScriptServer#DEFAULT_PORT}, or will step the port by
    * two until it finds a free port, staying below {@link ScriptServer#DEFAULT_BROADCAST_PORT}
    * plus {@link #MAX_RUNNING_SERVERS}.
    *
    * @throws IOException if an I/O error occurs.
    */
   public static void launchScriptServer() throws IOException
   {
      // Steps by two from DEFAULT_PORT. The upper bound is based on DEFAULT_BROADCAST_PORT, not
      // DEFAULT_PORT, so how many ports are tried depends on both constants.
      for (int port = ScriptServer.DEFAULT_PORT; port < ScriptServer.DEFAULT_BROADCAST_PORT + MAX_RUNNING_SERVERS; port += 2)
      {
         try
         {
            // Only BindException moves on to the next port; any other IOException propagates
            // immediately.
            launchScriptServer(port);
            return;
         } catch (BindException ignore)
         {
            // try next port pair
         }
      }
      // Reached only when every candidate port threw BindException.
      throw new IOException("cannot bind script server port (too many running)");
   }

   /**
    * Launches the {@link ScriptServer}, if not already running.
    *
    * @param port The port to listen on.
    * @throws IOException if the socket is in use by another process, or if an I/O error occurred.
    */
   public static void launchScriptServer(int port) throws IOException
   {
      // Does nothing while an open server exists, even if it listens on a different port than the
      // one requested.
      if (scriptServer == null || scriptServer.isClosed())
         scriptServer = new ScriptServer(port);
   }

   /**
    * Detects if any active script servers are running.
    *
    * @param timeout Not used.
    * @return The info for the connected script server, or <code>null</code> if none was found.
    * @throws IOException if an I/O error occurs.
    */
   public static Map<String, Object> detectScriptServer(int timeout) throws IOException
   {
      // Skip the port of this instance's own server, unless running under JUnit.
      for (int port = ScriptServer.DEFAULT_PORT; port < ScriptServer.DEFAULT_PORT + MAX_RUNNING_SERVERS; ++port)
      {
         // Skips this process's own server so it is not detected as a peer. Under JUnit it counts.
         // With no local server the port is -1, so nothing is skipped.
         if (port != getRunningScriptServerPort() || DevModeUtils.isJUnitRunning())
         {
            // try to contact the server listening on this port
            try
            {
               // Connecting and closing immediately only checks that something accepts on the
               // port. Lower ports win.
               Socket sock = Activator.registerSocket(new Socket(InetAddress.getLoopbackAddress(), port));
               sock.close();
               return Collections.singletonMap("port", port);
            } catch (IOException ignore)
            {
               // try next port
            }
         }
      }

      // Null when no port in the scanned range accepts a connection.
      return null;
   }

   /**
    * Gets the listening port of the locally running {@link ScriptServer}.
    *
    * @return The port number, or <code>-1</code> if no server is running.
    */
   public static int getRunningScriptServerPort()
   {
      if (scriptServer == null || scriptServer.isClosed())
         return -1;
      else
         return scriptServer.getPort();
   }

   /**
    * Check whether a script client/fragment is registered with the script server.
    * <p>
    * Convenience method.
    *
    * @param id The ID of the client to check for.
    * @return <code>true</code> if the client has been registered, false otherwise.
    */
   public static boolean isScriptClientRegistered(String id)
   {
      // Unlike getRunningScriptServerPort, this still queries a server that has been closed.
      if (scriptServer == null)
         return false;
      else
         return (scriptServer.getRegisteredClients().contains(id));
   }

}
