/*
 * Callback that receives the name of a cache once it is cleared.
 */
package com.pelnelio.ide.internal.api.core.manager;

public interface ICacheClearListener {

    void cacheCleared(String cacheName);

}
