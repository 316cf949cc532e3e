/*
 * Holds the IScript descriptors declared by "script" elements of the "scriptSupport" extension and
 * picks one for a file path or language name. Each descriptor is built by loading the class named
 * in its "scriptSupport.class" property and calling its constructor that takes an MDescriptor.
 * findByExtension matches against each descriptor's "fileExtensions" list whether or not a leading
 * dot is given. getScriptByPathOrLanguage tries the language first and the path only when no
 * language is given, and it throws a CoreException that lists all known scripts when nothing
 * matches.
 */
package com.pelnelio.ide.internal.scripting.core;

import com.pelnelio.ide.internal.api.core.ClassUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.scripting.core.BaseScript;
import com.pelnelio.ide.internal.api.scripting.core.IScript;
import com.pelnelio.ide.internal.api.scripting.core.IScriptRegistry;
import com.pelnelio.ide.internal.api.scripting.core.Script;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

public class ScriptRegistry extends BaseExtensionBackedRegistry<IScript> implements IExtensionManagerHolder, IScriptRegistry
{
   protected static final String SCRIPT_ELEMENT = "script";

   /**
    * The constructor is private, so create() is the only way to get an instance.
    */
   public static ScriptRegistry create() { return new ScriptRegistry(); }

   private ScriptRegistry()
   {
      super(createConfig());
   }

   private static IExtensionBackedRegistryConfig<IScript> createConfig()
   {
      return RegistryConfigFactory
               .forDescriptor(IScript.class, BaseScript.class)
               .isTestMode(false)
               .forBundle(Activator.ID)
               .withNoPreferences()
               .withExtensionName("scriptSupport")
               .withExtensionDescriptorElement(SCRIPT_ELEMENT, "scriptSupport")
               .createExtensionBackedRegistryConfig();
   }

   // ============================================================================
   // IExtensionManagerHolder

   @Override
   public IExtensionManager getExtensionManager()
   {
      return ((IExtensionBackedRegistryConfig<?>)this.config).getExtensionManager();
   }

   // ============================================================================
   // BaseExtensionBackedRegistry

   @Override
   public IScript createDescriptor(MDescriptor desc)
   {
      String className = desc.getProperties().get("scriptSupport.class");
      try
      {
         // Any failure, such as a missing property, an unloadable class or a missing MDescriptor
         // constructor, is wrapped in an UnsupportedOperationException naming the class.
         Class<IScript> klass = ClassUtils.loadClass((Bundle)null, className, IScript.class);
         return klass.getConstructor(MDescriptor.class).newInstance(desc);
      } catch (Exception e)
      {
         throw new UnsupportedOperationException("failed to instantiate " + className, e);
      }
   }

   // ============================================================================
   // IScriptRegistry
   
   @Override
   public IScript findByExtension(String ext)
   {
      if (ext == null)
         ext = "";
      
      String extSwapDot;
      // The second form toggles the leading dot: "js" gives ".js" and ".js" gives "js", so a
      // declared extension matches with or without its dot. A null extension becomes "" and is
      // paired with ".".
      if (!ext.startsWith("."))
         extSwapDot = "." + ext;
      else if (ext.startsWith("."))
         extSwapDot = ext.substring(1);
      else
         extSwapDot = ext;
      
      // Descriptors are checked in getAllDescriptors order, and the first whose list holds either
      // form wins.
      for (IScript script : this.getAllDescriptors())
      {
         @SuppressWarnings("unchecked")
         List<String> exts = (List<String>)script.getProperty("fileExtensions");
         if (exts.contains(ext) || exts.contains(extSwapDot))
            return script;
      }

      return null;
   }

   @Override
   public IScript getScriptByPathOrLanguage(org.eclipse.core.runtime.IPath scriptPath, String language) throws CoreException
   {
      IScript script = null;
      if (language != null)
      {
         // Language takes precedence over path. Matching is a case-insensitive suffix test on the
         // script name, so language "JS" gives ".js" and selects a script named "Example.JS".
         String typePlusExt = "." + language;
         typePlusExt = typePlusExt.toLowerCase();
         for (IScript s : Script.registry().getAllDescriptors())
         {
            if (s.getName().toLowerCase().endsWith(typePlusExt))
            {
               script = s;
               break;
            }
         }
         
         if (script == null)
            throw Activator.reporter.newCoreException("no registered script matches type: " + typePlusExt + "; " + getKnownScripts());
      }
      else if (scriptPath == null)
         throw Activator.reporter.newCoreException("no script path or language provided");
      else
      {
         // The file extension of the path goes through findByExtension, so it matches with or
         // without a leading dot.
         script = Script.registry().findByExtension(scriptPath.getFileExtension());
         if (script == null)
            throw Activator.reporter.newCoreException("no registered script handles file extension for "
                                                      + scriptPath + "; " + getKnownScripts());
      }
      return script;
   }
   
   private String getKnownScripts()
   {
      // Used in error messages to list every registered descriptor.
      return "known scripts: [" + TextUtils.catenateStrings(Script.registry().getAllDescriptors(), ", ") + "]";
   }
}
