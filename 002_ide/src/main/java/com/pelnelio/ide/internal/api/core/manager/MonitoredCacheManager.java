package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.internal.api.core.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Class that holds MonitoredCaches in one integrated space.
 * Caches can be created or retrieved by ID.
 */
public class MonitoredCacheManager {
	/**
	 * Shared by every caller and never synchronized. Nothing in this class removes an entry, so an
	 * ID stays taken once created.
	 */
	private static Map<String, IMonitoredCache> cacheMap = new HashMap<String, IMonitoredCache>();
	
	/**
	 * Retrieve a test mode cache with the specified base ID. If a cache with the name {@code cacheId}
	 * already exists, then a cache will be returned with the name {@code cacheId} + "i", 
	 * where i is the first of 1, 2, 3, ... not yet in use.<br/>
	 * Cache IDs already exist if both 1) not removed yet and 2) caches that started with this {@code cacheId} 
	 * and were retreieved from {@link #getTestModeCache(String)} or {@link #getCache(String)}.
	 */
	public static IMonitoredCache getTestModeCache(String cacheId) {
		IMonitoredCache cache = cacheMap.get(cacheId);
		int counter = 0;
		// Probes cacheId + 1, + 2, ... until a free ID is found. With "x" and "x1" registered,
		// counter stops at 2 and "x2" is created.
		while (cache != null) {
			counter++;
			cache = cacheMap.get(cacheId + counter);
		}
		return createCache(counter == 0 ? cacheId : cacheId + counter);
	}
	
	/**
	 * Retrieve the cache represented by {@code cacheId}
	 * @param cacheId
	 * @return the cache; created if it does not exist yet
	 */
	public static IMonitoredCache getCache(String cacheId) {
		IMonitoredCache cache = cacheMap.get(cacheId);
		if (cache == null) {
			cache = createCache(cacheId);
		}
		return cache;
	}
	
	private static IMonitoredCache createCache(String cacheId) {
		IMonitoredCache cache = null;
		// A null ID gets an EmptyCache stored under the null key, which HashMap permits, so later
		// getCache(null) calls return that same instance.
		if (cacheId == null) {
			cache = new EmptyCache();
		} else {
			cache = new MonitoredCache(cacheId);
		} 
		cacheMap.put(cacheId, cache);
		return cache;
	}

	public static IPath getCacheDir() {
		IPath cacheDir = FileUtils.getConfigurationLocation().append(".cache");
		// The mkdirs result is ignored: the path is returned whether or not the directory exists.
		cacheDir.toFile().mkdirs();
		return cacheDir;
	}

	// "empty cache" to be used when no cache id is given
	private static class EmptyCache implements IMonitoredCache {

		public String getId() {
			return null;
		}

		public void clearCache() {
		}

		public void addCacheClearListener(ICacheClearListener listener) {
		}
		
		public void removeCacheClearListener(ICacheClearListener listener) {
		}

		public void addFile(IPath cachePath, String data) {
		}

		/**
		 * Reports success even though nothing was ever stored.
		 */
		public boolean removeFile(IPath cachePath) {
			return true;
		}

		public String retrieveFile(IPath cachePath) {
			return null;
		}

		public File getCacheFile(IPath cachePath) {
			return null;
		} 
		
	}
}
