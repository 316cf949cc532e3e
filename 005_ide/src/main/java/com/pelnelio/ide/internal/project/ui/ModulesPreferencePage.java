/*
 * Preference page for modules. It hands the global module manager to the base registry page,
 * builds a ModuleRegistryComposite over that registry, and gives a fixed help context id.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.ui.BaseRegistryComposite;
import com.pelnelio.ide.internal.api.ui.BaseRegistryPreferencePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ModulesPreferencePage extends BaseRegistryPreferencePage<IModuleDescriptor, IModuleManager>
implements IWorkbenchPreferencePage {

  public ModulesPreferencePage() {
    super(Module.manager());
  }

  @Override
  protected BaseRegistryComposite<IModuleDescriptor> createRegistryComposite(Composite parent,
      int style) {
    // The style argument is not passed on; the composite always gets SWT.NONE.
    return new ModuleRegistryComposite(parent, SWT.NONE, registry);
  }
  
  @Override
  protected String getHelpContext() {
    // The help id is a literal string, not built from Activator.PLUGIN_ID, so it does not change
    // if the plug-in id changes.
    return "com.pelnelio.ide.project.ui.prefs_project_modules";
  }

}
