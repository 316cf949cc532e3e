/*
 * Base of file and folder references: builtin, excluded and remove flags plus the module that
 * provides the entry.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.ecore.EObject;

public interface MReference extends EObject {
	boolean isBuiltin();

	void setBuiltin(boolean value);

	boolean isExcluded();

	void setExcluded(boolean value);

	MModule getProvidingModule();

	void setProvidingModule(MModule value);

	boolean isRemove();

	void setRemove(boolean value);

	/**
	 * Subtypes narrow this getter to file or folder entries.
	 */
	MEntry getRef();
}
