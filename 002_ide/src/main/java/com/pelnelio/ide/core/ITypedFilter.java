/*
 * Single-method filter that accepts or rejects one object of type T.
 */
package com.pelnelio.ide.core;

/**
 * A filtering interface
 */
@ScriptReferenced
public interface ITypedFilter<T> {

    public abstract boolean accept(T object);

}
