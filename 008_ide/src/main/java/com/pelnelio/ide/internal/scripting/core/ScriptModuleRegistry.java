/*
 * Tracks script module providers in two stages. Extension elements named "scriptModuleProvider"
 * under the "scriptSupport" extension are recorded by name as they are added or removed. A
 * provider class is only instantiated when a name is first requested, then cached and announced to
 * listeners. getScriptModuleProviders forces every recorded name to load, while
 * getLoadedScriptModuleProviders returns only providers already created; the loading and listing
 * methods are synchronized on the registry.
 */
package com.pelnelio.ide.internal.scripting.core;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleRegistry;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleRegistryListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ScriptModuleRegistry implements IExtensionManagerHolder, IScriptModuleRegistry
{
   protected static final String SCRIPT_MODULE_NAME_ATTRIBUTE = "name";
   protected static final String SCRIPT_MODULE_PROVIDER_ELEMENT = "scriptModuleProvider";

   private ExtensionManager extMgr;
   private ListenerList<IScriptModuleRegistryListener> listeners = new ListenerList<IScriptModuleRegistryListener>();
   /**
    * LinkedHashMap keeps names in the order elements were added. Removing an element drops only
    * its name here, and a provider already cached in providerMap stays there.
    */
   private Map<String, IConfigurationElement> moduleToProviderMap = new LinkedHashMap<String, IConfigurationElement>();
   private Map<String, IScriptModuleProvider> providerMap = new LinkedHashMap<String, IScriptModuleProvider>();
   
   public ScriptModuleRegistry() {
      this.extMgr = new ExtensionManager(Activator.ID, "scriptSupport", null);
      this.extMgr.addHandler(SCRIPT_MODULE_PROVIDER_ELEMENT, new IExtensionElementHandler() {
         public void handle(IConfigurationElement el, boolean added, Object context) throws Exception
         {
            String name = el.getAttribute(SCRIPT_MODULE_NAME_ATTRIBUTE);
            // An element without a name attribute is rejected with an exception instead of being
            // stored under an empty key.
            if (TextUtils.isEmpty(name))
               throw new IllegalArgumentException("no 'name' attribute for script module");
            else if (added)
               moduleToProviderMap.put(name, el);
            else
               moduleToProviderMap.remove(name);
         }
      });
   }
   
   @Override
   public IExtensionManager getExtensionManager()
   {
      return this.extMgr;
   }

   @Override
   public void addListener(IScriptModuleRegistryListener listener)
   {
      this.listeners.add(listener);
   }

   @Override
   public void removeListener(IScriptModuleRegistryListener listener)
   {
      this.listeners.remove(listener);
   }
   
   @Override
   public String[] getScriptModuleNames()
   {
      return this.moduleToProviderMap.keySet().toArray(new String[this.moduleToProviderMap.size()]);
   }
   

   @Override
   public synchronized IScriptModuleProvider[] getLoadedScriptModuleProviders()
   {
      return providerMap.values().toArray(new IScriptModuleProvider[providerMap.values().size()]);
   }

   @Override
   public synchronized IScriptModuleProvider[] getScriptModuleProviders()
   {
      for (final String moduleName : moduleToProviderMap.keySet())
      {
         try 
         { 
            // Each failure is logged and skipped so one broken provider does not stop the rest;
            // the result then holds only providers that loaded.
            getScriptModuleProvider(moduleName); 
         } catch (CoreException e)
         {
            Activator.reporter.logError("Failed to get provider for module: " + moduleName, e);
         }
      }
      return getLoadedScriptModuleProviders();
   }

   @Override
   public synchronized IScriptModuleProvider getScriptModuleProvider(final String moduleName) throws CoreException
   {
      // This check comes before the cache lookup, so a name whose element was removed returns null
      // even if its provider is still cached.
      if (!moduleToProviderMap.containsKey(moduleName))
         return null;
      IScriptModuleProvider provider = this.providerMap.get(moduleName);
      if (provider != null)
         return provider;

      // not loaded yet, so do so
      IConfigurationElement el = moduleToProviderMap.get(moduleName);
      // A CoreException here reaches the caller with nothing cached, so the next request for the
      // same name tries to create it again.
      provider = (IScriptModuleProvider)el.createExecutableExtension("class");

      // A mismatch between the declared name and the provider's own name is only logged, and the
      // provider is still cached under the declared name.
      if (!moduleName.equals(provider.getName()))
      {
         Activator.reporter.logError("Script module name '" + moduleName + "' not the same as "
                                     + "reported from " + provider + ": '" + provider.getName() + "'");
      }
      
      providerMap.put(moduleName, provider);

      // fire event to listeners
      final IScriptModuleProvider finalProvider = provider;
      // Listeners hear about a provider only on this first load, and they are called while the
      // registry lock is held.
      this.listeners.fire(new ListenerList.IFire<IScriptModuleRegistryListener>() {
         @Override
         public void fire(IScriptModuleRegistryListener listener)
         {
            listener.loadedProvider(moduleName, finalProvider);
         }
      });
      
      return provider;
   }

}
