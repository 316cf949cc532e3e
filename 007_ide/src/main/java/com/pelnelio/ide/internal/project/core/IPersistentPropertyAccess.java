/*
 * String key-value storage, with sub-categories opened separately for reading or for writing.
 */
package com.pelnelio.ide.internal.project.core;

public interface IPersistentPropertyAccess {

	String read(String key);

	void write(String key, String value);

	IPersistentPropertyAccess readCategory(String category);

	IPersistentPropertyAccess writeCategory(String category);

	String[] getKeys();

}
