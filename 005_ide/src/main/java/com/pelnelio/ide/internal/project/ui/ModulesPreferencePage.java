package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.ui.BaseRegistryComposite;
import com.pelnelio.ide.internal.api.ui.BaseRegistryPreferencePage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ModulesPreferencePage extends BaseRegistryPreferencePage<IModuleDescriptor, IModuleManager>
implements IWorkbenchPreferencePage {

  public ModulesPreferencePage() {
    // registry is the module manager, which the cast in createRegistryComposite relies on.
    super(Module.manager());
  }

  @Override
  protected BaseRegistryComposite<IModuleDescriptor> createRegistryComposite(Composite parent,
      int style) {
    // The style argument is not passed on; the composite always gets style 0.
    return new ModuleRegistryComposite(parent, 0, registry);
  }
  
  @Override
  protected String getHelpContext() {
    return "com.pelnelio.ide.project.ui.prefs_project_modules";
  }

}
