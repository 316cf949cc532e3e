package com.pelnelio.ide.internal.scripting.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import java.io.Closeable;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.eclipse.core.runtime.IRegistryEventListener;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle lifecycle for scripting core. The static fields below are set by start and are only
 * complete between start and stop.
 */
public class Activator implements BundleActivator
{
   /** The bundle ID. */
   public static String ID = "com.pelnelio.ide.scripting.core";

   // ================================================================================
   // Properties
   
   public static BundleContext getContext() { return context; }

   /**
    * Built with a null bundle so logging works before start; start replaces it with a bundle-bound
    * reporter.
    */
   public static StatusReporter reporter = new StatusReporter(null);
   private static BundleContext context;
   static IRegistryEventListener registryEventListener;
   public static ExtensionManagerRegistry extRegistry;
   /**
    * Entries are only ever added. closeAllSockets closes them but leaves them in the list.
    */
   private static final ArrayList<Object> socketRegistry = new ArrayList<Object>();
   
   public void start(BundleContext context) throws Exception {
      Activator.context = context;
      // ID is overwritten with the bundle's symbolic name. ScriptModuleRegistry and ScriptRegistry
      // read Activator.ID when they are constructed, so create them after start.
      ID = context.getBundle().getSymbolicName();
      reporter = new StatusReporter(context.getBundle());
      extRegistry = new ExtensionManagerRegistry();
   }

   public void stop(BundleContext context) throws Exception {
      // Relies on start having run, because extRegistry is only assigned there.
      extRegistry.shutdown();
      closeAllSockets();
      Activator.context = null;
   }
   
   protected void closeAllSockets()
   {
      for (Object sock : socketRegistry)
      {
         // Each close failure is swallowed so that one bad socket does not stop the rest from
         // closing.
         try
         {
            if (sock instanceof Closeable)
               ((Closeable)sock).close();
            else if (sock instanceof Socket)
               ((Socket)sock).close();
            else if (sock instanceof DatagramSocket)
               ((DatagramSocket)sock).close();
            else if (sock instanceof ServerSocket)
               ((ServerSocket)sock).close();
         } catch (Exception ignore) {}
      }
   }
   
   // ============================================================================
   // Socket registry so all client sockets are known about for global close in Activator.
   
   /**
    * Used internally to register any client sockets started in order that all sockets can
    * be closed when finishing.
    * 
    * @param sock The Socket client to register.
    * @return This method returns the parameter sock.
    */
   public static Socket registerSocket(Socket sock)
   {
      // The overloads return the argument with its own static type, so a constructor call can be
      // wrapped inline, as ScriptClient.connect does.
      socketRegistry.add(sock);
      return sock;
   }

   /**
    * Used internally to register any client sockets started in order that all sockets can
    * be closed when finishing.
    * 
    * @param sock The ServerSocket client to register.
    * @return This method returns the parameter sock.
    */
   public static ServerSocket registerSocket(ServerSocket sock)
   {
      socketRegistry.add(sock);
      return sock;
   }

   /**
    * Used internally to register any client sockets started in order that all sockets can
    * be closed when finishing.
    * 
    * @param sock The DatagramSocket client to register.
    * @return This method returns the parameter sock.
    */
   public static DatagramSocket registerSocket(DatagramSocket sock)
   {
      socketRegistry.add(sock);
      return sock;
   }

   /**
    * Used internally to register any client sockets started in order that all sockets can
    * be closed when finishing.
    * 
    * @param sock The Closeable client to register.
    * @return This method returns the parameter sock.
    */
   public static Closeable registerSocket(Closeable sock)
   {
      socketRegistry.add(sock);
      return sock;
   }

}
