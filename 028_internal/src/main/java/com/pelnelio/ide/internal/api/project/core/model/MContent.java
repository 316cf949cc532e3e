/*
 * Entry backed by a URI, flagged as virtual, linked or neither.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MContent extends MEntry {
	/**
	 * Shared constant URI for virtual folder content.
	 */
	final String VIRTUAL_FOLDER_URI = "virtual:/virtual";

	String getUri();

	void setUri(String value);

	boolean isVirtual();

	void setVirtual(boolean value);

	boolean isLinked();

	void setLinked(boolean value);
}
