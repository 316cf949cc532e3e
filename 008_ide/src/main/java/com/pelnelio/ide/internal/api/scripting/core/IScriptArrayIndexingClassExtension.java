package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.ScriptReferenced;

/**
 * IScriptArrayIndexingClassExtension defines the minimum contract of an
 * array-like extension that scriptable modules can implement to allow 
 * their scripted clients to obtain an item from the extension using
 * a numerical index
 */
@ScriptReferenced
public interface IScriptArrayIndexingClassExtension {

    /**
     * This is the access method that is required by
     * a scripted module's array indexing operations.
     * Through this method, the call's
     * Java client is allowed to obtain an item wrapped as an object
     * from the extension using a numerical index.
     */
    Object getItemForIndex(Object index)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException;
}
