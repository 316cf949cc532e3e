package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.ScriptReferenced;

/**
 * IScriptAttributeReadingClassExtension defines the minimum contract of a
 * property/attribute-reading extension that scriptable modules can implement to allow 
 * their scripted clients to obtain a value from the extension using an
 * attribute name
 */
@ScriptReferenced
public interface IScriptAttributeReadingClassExtension {

    /**
     * This is one of the two access methods that are required by
     * a scripted module's property reading operations.
     * Through this method, the call's
     * Java client is allowed to obtain a property value wrapped as an
     * object from the extension using a property name.
     */
    Object getAttribute(String name) throws NoSuchFieldError;
    
    /**
     * This is one of the two access methods that are required by
     * a scripted module's property reading operations.
     * Through this method, the call's
     * Java client is allowed to obtain an array of the property names
     * supported by the extension.
     */
    String[] getDirectory();

}
