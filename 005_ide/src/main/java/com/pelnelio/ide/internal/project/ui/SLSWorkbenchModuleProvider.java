/*
 * Script module provider named "workbench" that returns the shared SLSWorkbenchModule for any
 * engine context and gives this UI plug-in's id as the providing bundle.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;

public class SLSWorkbenchModuleProvider implements IScriptModuleProvider {

  public String getName() {
    return "workbench";
  }

  public IScriptModule getModule(ScriptEngineContext context) {
    return SLSWorkbenchModule.INSTANCE;
  }

  public String getProvidingBundleId() {
    return Activator.PLUGIN_ID;
  }

}
