package com.pelnelio.ide.core;

/**
 * Some things are expected to have parents
 */
@ScriptReferenced
public interface IParentable<T> {
    /**
     * T is the parent's type, for example IPropertyGroup for IProperty and IPropertyGroup.
     */
    T getParent();
}
