/*
 * Base for model items chosen by kit, part, toolchain and SDK compatibility strings, plus a
 * builtin flag. Configurations, entries, modules, customizations and build settings all extend it.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.ecore.EObject;

public interface MSelectable extends EObject {
	String getKitCompatibility();

	void setKitCompatibility(String value);

	String getPartCompatibility();

	void setPartCompatibility(String value);

	String getToolchainCompatibility();

	void setToolchainCompatibility(String value);

	String getSdkCompatibility();

	void setSdkCompatibility(String value);

	boolean isBuiltin();

	void setBuiltin(boolean value);
}
