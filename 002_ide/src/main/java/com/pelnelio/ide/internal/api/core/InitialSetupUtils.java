/*
 * Runs user setup helpers contributed under the initialSetupHelpers extension point. The first
 * ensureSetup call loads the list of helpers, and later calls reuse it. Each helper that reports
 * it needs setup, or every helper when force is true, runs invokeSetup on the display thread
 * through syncExec, which blocks until that helper's setup returns. The method is synchronized, so
 * concurrent callers neither load the list twice nor interleave setups.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

public class InitialSetupUtils {
	
	private static List<IInitialSetupHelper> helpers;
	
	/**
	 * check for initial setup
	 */
	public synchronized static void ensureSetup(final boolean force) {
		
		// initialize on demand
		if (helpers == null) {
			loadHelperExtensions();			
		}
				
		// iterate over helpers
		for (final IInitialSetupHelper helper : helpers) {
			// When force is true, needsSetup is never consulted.
			if (force || helper.needsSetup()) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						helper.invokeSetup();
					}
				});
			}
		}
	}
	
	private static void loadHelperExtensions() {
		
		// The list is assigned before loading, so helpers that fail to load are not retried on
		// later calls.
		helpers = new ArrayList<IInitialSetupHelper>(0);
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElementsFor = 
				registry.getConfigurationElementsFor(Activator.ID, "initialSetupHelpers");
		for (IConfigurationElement element : configurationElementsFor) {
			// Only elements named helper are used; any other element is ignored.
			if (element.getName().equals("helper")) {
				try {
					IInitialSetupHelper extObject = (IInitialSetupHelper) element.createExecutableExtension("class");
					helpers.add(extObject);
				} catch (Exception e) {
					// A helper whose class fails to load is logged with its contributor name and
					// skipped, and the rest still load.
					Activator.reporter.logError(
							"problem loading initialSetupHelpers >> helper extension from " + element.getContributor().getName(), e);
				}
			}
		}
		
	}
}
