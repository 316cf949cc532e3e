/*
 * Reference whose getRef target is narrowed to a file entry.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MFileReference extends MReference {
	MFileEntry getRef();

	void setRef(MFileEntry value);
}
