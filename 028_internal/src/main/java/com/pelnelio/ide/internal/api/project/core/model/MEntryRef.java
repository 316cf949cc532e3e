/*
 * Holds a single reference to a project entry as an EMF object.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.ecore.EObject;

public interface MEntryRef extends EObject {
	MEntry getEntry();

	void setEntry(MEntry value);
}
