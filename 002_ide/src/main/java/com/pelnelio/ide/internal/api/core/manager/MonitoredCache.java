/*
 * Caches text files on disk under a per-id directory "<id>.cache" inside the manager's cache
 * directory, and records the set of stored files in a sibling settings file "<id>.cache.settings"
 * holding one descriptor. Every public file operation except getCacheFile first calls
 * ensureLoaded, which builds the in-memory file set from the settings file on first use and wipes
 * the cache if that record can't be read or lists a file that no longer exists. Adding and
 * removing rewrite the settings file after each change. Clearing deletes the directory, empties
 * the set, rewrites the settings and notifies clear listeners.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.util.IDEModelUtils;
import com.pelnelio.ide.internal.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class MonitoredCache implements IMonitoredCache {

    /**
     * Written as the descriptor id; loading doesn't check it and reads the first descriptor in the
     * file.
     */
    protected static final String CACHE_SETTINGS_ID = "%MAIN.CACHE.SETTINGS%";
    protected static final String CACHE_FILE_LIST = "cacheFileList";
    protected static final String LIST_SPLITTER = ",\n";

    /**
     * Null until ensureLoaded runs; null is the "not loaded yet" marker.
     */
    protected Set<File> cachedData;

    protected ListenerList<ICacheClearListener> listeners = new ListenerList<ICacheClearListener>();

    // Core id and various file settings
    private final String cacheId;
    protected final String cacheDirectoryName;
    protected final String cacheSettingsName;

    /**
     * For id "foo" the files live in "foo.cache" and the list is kept in "foo.cache.settings".
     */
    MonitoredCache(String cacheId) {
        this.cacheId = cacheId;

        cacheDirectoryName = cacheId + ".cache";
        cacheSettingsName = cacheDirectoryName + ".settings";
    }


    @Override
    public String getId() {
        return cacheId;
    }


    @Override
    public void clearCache() {
        // Loading first makes sure cachedData is non-null before removeCacheData clears it.
        ensureLoaded();
        removeCacheData();
        listeners.fireOrQueue(new ListenerList.IFire<ICacheClearListener>() {
            @Override
            public void fire(ICacheClearListener listener) {
                listener.cacheCleared(cacheId);
            }
        });
    }


    @Override
    public void addFile(IPath cachePath, String data) {
        ensureLoaded();
        File file = getCacheFile(cachePath);
        // The old file is removed before writing. On a failed write the file is not added to the
        // set and the settings are not rewritten.
        if ( file.exists() ) {
            file.delete();
        }
        if ( storeFile(file, data) ) {
            cachedData.add(file);
            persistCacheData();
        }
    }


    @Override
    public boolean removeFile(IPath cachePath) {
        ensureLoaded();
        boolean success = true;
        File file = getCacheFile(cachePath);
        if ( file.exists() ) {
            // Returns false only when the file exists and can't be deleted; the entry is dropped
            // from the set and persisted either way.
            success = file.delete();
        }
        cachedData.remove(file);
        persistCacheData();
        return success;
    }


    @Override
    public String retrieveFile(IPath cachePath) {
        ensureLoaded();
        File file = getCacheFile(cachePath);
        // readFile yields "" for a missing file and null when reading fails.
        return readFile(file);
    }


    @Override
    public File getCacheFile(IPath cachePath) {
        // cachePath is resolved relative to this cache's directory, and nested segments are
        // allowed.
        return getCurrentCacheLocation().append(cachePath).toFile();
    }


    @Override
    public void addCacheClearListener(ICacheClearListener listener) {
        listeners.add(listener);
    }


    @Override
    public void removeCacheClearListener(ICacheClearListener listener) {
        listeners.remove(listener);
    }


    /**
     * Returns the directory holding this cache's files.
     */
    protected IPath getCurrentCacheLocation() {
        return MonitoredCacheManager.getCacheDir().append(cacheDirectoryName);
    }


    protected synchronized void removeCacheData() {
        File file = getCurrentCacheLocation().toFile();
        // delTree clears the contents; the following delete removes the directory itself.
        FileUtils.delTree(file);
        file.delete();
        cachedData.clear();
        persistCacheData();
    }


    protected synchronized void persistCacheData() {
        // Store the list of cached files as a descriptor in the settings file.
        MDescriptor cacheSettings = IDEModelFactory.eINSTANCE.createMDescriptor();
        cacheSettings.setId(CACHE_SETTINGS_ID);
        // Paths are joined with ",\n", the same separator loadCacheData splits on.
        cacheSettings.getProperties().put(CACHE_FILE_LIST, TextUtils.catenateStrings(cachedData, LIST_SPLITTER));

        IPath cacheDir = MonitoredCacheManager.getCacheDir();
        // Creating the directory first lets the settings file be written even before any cache
        // file exists.
        cacheDir.toFile().mkdirs(); // Ensure it exists
        File settings = cacheDir.append(cacheSettingsName).toFile(); // Location known in advance
        try {
            IDEModelUtils.storeMDescriptorsToFile(settings, Arrays.asList(cacheSettings), null);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory set keeps the change for this session.
            Activator.reporter.logError("Failed to write cache data for " + cacheId, e);
        }
    }


    protected void ensureLoaded() {
        if ( cachedData != null ) {
            return;
        }

        // Attempt to load, and clear if load is not successful.
        cachedData = new HashSet<File>();
        if ( !loadCacheData() ) {
            clearCache();
        }
    }


    protected synchronized boolean loadCacheData() {
        File settings = MonitoredCacheManager.getCacheDir().append(cacheSettingsName).toFile();

        List<MDescriptor> descs = null;
        try {
            descs = IDEModelUtils.loadMDescriptorsFromFile(settings, null);
        } catch (IOException e) {
            Activator.reporter.logError("Failed to read cache data for " + cacheId, e);
        }

        // A null or empty result is treated as "nothing cached yet", and ensureLoaded then clears
        // the cache.
        if ( (descs == null) || (descs.size() == 0) ) {
            return false; // Assume nothing was cached yet, fail quietly to invalidate.
        }

        MDescriptor desc = descs.get(0);
        if ( desc == null ) {
            return false; // Cache descriptor does not exist
        }

        String cacheFileList = desc.getProperties().get(CACHE_FILE_LIST);
        if ( cacheFileList == null ) {
            return false; // Cache settings do not exist in descriptor
        }

        String[] parts = cacheFileList.split(LIST_SPLITTER);
        // Files added before a missing one is found stay in the set only until clearCache empties
        // it.
        for ( String filePath : parts ) {
            File file = new File(filePath);
            if ( !file.exists() ) {
                return false; // Cache is missing files, invalid!
            }
            cachedData.add(file);
        }

        return true; // Cache is up and running!
    }


    protected synchronized boolean storeFile(File file, String data) {
        try {
            // Creating the parent directories lets cache paths with nested folders be written.
            file.getParentFile().mkdirs(); // Ensure path exists
            FileUtils.writeFileContents(file, data.toCharArray(), "UTF-8");
        } catch (IOException e) {
            Activator.reporter.logError("Failed to write cache data for " + cacheId, e);
            return false;
        }
        return true;
    }


    protected synchronized String readFile(File file) {
        if ( !file.exists() ) {
            return "";
        }
        try {
            return new String(FileUtils.readFileContents(file, "UTF-8"));
        } catch (IOException e) {
            Activator.reporter.logError("Failed to read cache data for " + cacheId, e);
            return null;
        }
    }
}
