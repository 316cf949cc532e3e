/*
 * Reference to a folder entry that mirrors its tree with child file and folder references; the
 * tree and children flags have getters only.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;

public interface MFolderReference extends MReference {
	MFolderEntry getRef();

	void setRef(MFolderEntry value);

	EList<MFileReference> getFiles();

	EList<MFolderReference> getFolders();

	boolean isBuiltinTree();

	boolean isBuiltinChildren();

	boolean isExcludedTree();

	boolean isExcludedChildren();
}
