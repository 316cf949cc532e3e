/*
 * Lazily creates the single template manager by the holder idiom. The first call to either manager
 * method loads SingletonHolder, which creates, post-initialises, registers and starts the manager.
 * Compatibility input applies only when passed before that first load.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.templates.TemplateManager;

import java.util.Map;

@SuppressWarnings("restriction")
public class Template {

	private Template() {
	}

	private static class SingletonHolder {
		private final static TemplateManager INSTANCE = TemplateManager.create();
		static {
			if (COMPATIBILITY_INPUT != null) {
				INSTANCE.postInit(COMPATIBILITY_INPUT);
			}
			else {
				INSTANCE.postInit();
			}
			Activator.extRegistry.add(INSTANCE);
			INSTANCE.getExtensionManager().startup();
			INSTANCE.postStartup();
			
			// avoid holding onto this reference
			COMPATIBILITY_INPUT = null;
		}
	}
	
	static Map<String, String> COMPATIBILITY_INPUT;
	
	@SingletonAccessor
	public static ITemplateManager manager() {
		return SingletonHolder.INSTANCE;
	}

	@SingletonAccessor
	public static ITemplateManager manager(Map<String, String> compatibilityInput) {
		// The value is set before SingletonHolder is touched, so its static block can see it;
		// after initialisation it is stored but never read.
		COMPATIBILITY_INPUT = compatibilityInput;
		return SingletonHolder.INSTANCE;
	}
}
