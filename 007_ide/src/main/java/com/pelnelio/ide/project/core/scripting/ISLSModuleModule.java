/*
 * Declares a script module named "module" at version 0, built on the generic manager base typed
 * over module descriptors and modules.
 */
package com.pelnelio.ide.project.core.scripting;

import com.pelnelio.ide.internal.api.project.core.modules.IModule;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;

public interface ISLSModuleModule extends
		ISLSManagerModuleBase<IModuleDescriptor, IModule> {

	String NAME = "module"; //$NON-NLS-1$
	int VERSION = 0;

}
