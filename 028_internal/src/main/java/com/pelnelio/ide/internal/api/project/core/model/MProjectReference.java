/*
 * Folder reference that also maps entries to their references for lookup.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import java.util.Map;

public interface MProjectReference extends MFolderReference {
	Map<MEntry, MReference> getEntryToReferenceMap();
}
