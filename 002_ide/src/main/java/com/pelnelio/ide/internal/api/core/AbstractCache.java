/*
 * Keeps a string-keyed map of objects in memory and can replace or write that whole map as one
 * Java-serialized object over a stream. The load, save and access methods all synchronize on the
 * instance, so a load swaps the map without interleaving with get or set. Loading resolves classes
 * through the loader given at construction before falling back to the default lookup. A shared
 * in-memory instance is available statically.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A basic key-value cache that can be serialized to and from streams.
 */
public class AbstractCache implements ICache {

    /**
     * Shared instance built with this class's own loader and handed out by getStockInstance.
     */
    private static ICache memoryCache = new AbstractCache(AbstractCache.class.getClassLoader());
    
    protected Map<String,Object> data;
    private final ClassLoader classLoader;

    public AbstractCache(ClassLoader classLoader) {
        this.classLoader = classLoader;
        data = new HashMap<String,Object>();
    }

    protected synchronized boolean loadFrom(InputStream inputStream) {
        try {
            ObjectInputStream ois = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    try {
                        return classLoader.loadClass(name);
                    } catch (ClassNotFoundException ex) {
                        return super.resolveClass(desc);
                    }
                }
            };
            try {
                @SuppressWarnings("unchecked")
                Map<String,Object> map = (Map<String, Object>)ois.readObject();
                // The whole map is replaced, not merged; when reading fails, data keeps its
                // previous contents and false is returned after logging.
                data = map;
            } catch (Exception e) {
                Activator.reporter.logError("Cannot deserialize data",e);
                return false;
            } finally {
                Policy.close(ois);
            }
            
            
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    protected synchronized void saveTo(OutputStream outputStream) {
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(outputStream);
        } catch (IOException e1) {
            Activator.reporter.logError("Cannot write cache data",e1);
            return;
        }
        
        try {
            oos.writeObject(data);
        } catch (IOException e) {
            Activator.reporter.logError("Cannot serialize cache data",e);
            return;
        } finally {
            Policy.close(oos);
        }
    }
    
    @Override
    public synchronized void clear() {
        data.clear();
    }

    @Override
    public synchronized Object get(String key, Class<?> klass) {
        Object match = data.get(key);
        // A value of the wrong class is treated as absent and a null klass skips the check, e.g. a
        // stored String requested as Integer.class yields null.
        if ((match != null) && (klass != null) && !klass.isInstance(match)) {
            match = null;
        }
        return match;
    }

    @Override
    public synchronized void set(String key, Object value) {
        data.put(key, value);
    }

    public static ICache getStockInstance() {
        return memoryCache;
    }

}
