package com.pelnelio.ide.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Interface to allow getting adapters in a type safe way
 */
@ScriptReferenced
public interface ITypedAdaptable extends IAdaptable {

    /**
     * Like IAdaptable.getAdapter, but the result is typed as klass.
     */
    public <T> T getTypedAdapter(Class<T> klass);

}
