package com.pelnelio.ide.internal.api.core;

/**
 * Values are stored under string keys, and get takes the Class the caller expects back.
 */
public interface ICache {
	
	void set(String key, Object value);

	Object get(String key, Class<?> type);
	
	/**
	 * clear the cache contents
	 */
	void clear();
}
