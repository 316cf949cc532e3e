/*
 * Keeps one project reference tree per configuration, keyed by a string.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface MProjectResourceTree extends EObject {
	EMap<String, MProjectReference> getConfigurations();
}
