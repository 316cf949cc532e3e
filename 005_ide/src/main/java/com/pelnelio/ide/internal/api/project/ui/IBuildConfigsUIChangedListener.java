package com.pelnelio.ide.internal.api.project.ui;

/**
 * A listener interface to be called when a change in the build target or build
 * configuration UI has occured. 
 */
public interface IBuildConfigsUIChangedListener {
	/**
	 * Receives the UI whose selection changed; may be called several times per change.
	 */
	void changed(BuildConfigSelectionUI sel);
}
