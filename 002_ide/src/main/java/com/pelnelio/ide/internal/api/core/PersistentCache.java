package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Cache stored in a file whose name ends in a sanitized key, so several caches can share one base
 * name.
 */
public class PersistentCache extends AbstractCache {
    protected final String environmentVariable;
    protected final String cacheFileName;
    private boolean isLoaded;
    private String key;

    /**
     * Constructor.
     * 
     * @param classLoader
     *  {@link ClassLoader} for all serialization
     * @param environmentVariable
     *  Environment variable containing the filename to use
     * @param cacheFileName
     *  Name of the cache file to be saved in the platform-state directory of the Eclipse platform
     */
    public PersistentCache(ClassLoader classLoader, String cacheFileName, String environmentVariable) {
        this(classLoader, cacheFileName, environmentVariable, "");
    }
        
    public PersistentCache(ClassLoader classLoader, String cacheFileName, String environmentVariable, String key) {
        super(classLoader);
        this.environmentVariable = environmentVariable;
        this.cacheFileName = cacheFileName;
        this.key = key;
        isLoaded = false;
    }

    
    /**
     * Initializes the cache if not yet done
     */
    public synchronized void ensureInitialized() {
        // The flag is set even when no file exists or reading failed, so this path loads at most
        // once; call load() directly to re-read.
        if (!isLoaded) {
            load();
            isLoaded = true;
        }
    }

    /**
     * Loads the cache from its cache file, if there is one
     */
    public synchronized void load() {
        File state = getCacheFile();
        if (state == null) {
            return;
        }

        try {
            // A file that fails to load is deleted, so later loads start from an empty cache
            // instead of failing again.
            if (!loadFrom(new FileInputStream(state))) {
                // delete the file-system if cannot read the state file
                state.delete();
            }
        } catch (IOException e) {
            // delete the file-system if cannot read the state file
            state.delete();
        }
    }

    /**
     * @return the cache file, or {@code null} if no location is available
     */
    private File getCacheFile() {
        // When set and non-empty, the environment variable overrides the platform state directory,
        // and its value becomes the base name.
        String cacheFile = System.getenv(environmentVariable);
        if (cacheFile != null && cacheFile.length() > 0) {
            return new File(makeCacheFileName(cacheFile));
        }
        // Without a bundle context there is no state location, so load and save do nothing.
        if (Activator.getContext() == null) {
            return null;
        }
        IPath stateLocation = Platform.getStateLocation(Activator.getContext().getBundle());
        return stateLocation.append(makeCacheFileName(cacheFileName)).toFile();
    }

    private String makeCacheFileName(String baseName) {
        // Characters other than letters, digits, underscore and dot become underscores. For
        // example, base "props" with key "a/b c" gives "props.a_b_c".
        return new StringBuilder().append(baseName).append(".").append(key.replaceAll("[^A-Za-z0-9_.]", "_")).toString();
    }


    public synchronized void save() {
        File state = getCacheFile();
        if (state == null) {
            return;
        }

        try {
            saveTo(new FileOutputStream(state));
        } catch (IOException e) {
            // Write failures are logged, not thrown.
            Activator.reporter.logError("Cannot write cache data", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.core.AbstractCache#clear()
     */
    @Override
    public synchronized void clear() {
        super.clear();
        // Saving right after clearing makes the file match the now-empty cache.
        save();
    }

}
