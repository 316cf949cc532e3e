package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;

/**
 * Defines the contract for a script descriptor. Clients implement this interface as the primary
 * descriptive entity for script objects.
 * <p/>
 * Clients need only extend {@link BaseScript BaseScript} to fulfill their implementation needs
 * of this interface.
 *
 *@see BaseScript
 * 
 */
@NoScript
public interface IScript extends IDescriptor {
    /**
     * Feature flag for language engines that support array-like indexing operations.
     */
    int FEATURE_ARRAY_INDEXING = 1;
    /**
     * Feature flag for language engines that support attribute reading operations.
     */
    int FEATURE_ATTRIBUTE_READING = 2;
    
    /**
     * This method creates a script configuration for this script.
     */
    IScriptEngineConfiguration createConfiguration();
    
    /**
     * Creates a JSR-223 {@link ScriptEngine script engine} for the supplied configuration.
     * 
     * @throws if the engine cannot be created
     */
    ScriptEngine createEngine(IScriptEngineConfiguration configuration) throws CoreException;

    /**
     * This method performs any engine-specific disposal cleanup.
     */
    void disposeEngine(ScriptEngine engine);
    
    /**
     * This method wraps the provided object for use by the script engine.
     */
    Object wrapObject(Object obj);
    

    /**
     * Unwraps the supplied {@link Object obj} argument, which may have been wrapped
     * by a previous call to {@link #wrapObject(Object)}.
     */
    Object unwrapObject(Object obj); //Unwraps the object
    
    /**
     * This method creates a proxy for the function functionToInvoke (on objectToInvoke)
     * that implements an interface functionality method (typically some sort of
     * listener), and possibly takes input arguments.
     * 
     * @param functionToInvoke the name of the function to invoke on objectToInvoke
     * @param inputArgTypes the types of any input arguments that must be supplied as
     * arguments to the function invocation action
     * 
     * @return an object that you can then assign to some field on the object whose
     * class implements the listener API
     * 
     * @see #invokeFunction(Object, Object...)
     */
    public Object wrapFunction (final Object objectToInvoke, final Class<?> returnType, final String functionToInvoke, final Class<?>... inputArgTypes) throws ScriptException;

    /**
     * This method calls a function (see {@link #wrapFunction(Object, Class, String, Class...)
     * wrapFunction(objectToInvoke, returnType, functionToInvoke, inputArgTypes)})
     */
    public Object invokeFunction(final Object objectToInvoke, final Object... inputArgs) throws ScriptException;
    
    /**
     * This method is called to format an exception so that it may cascade exceptions
     * if necessary.
     */
    String formatException(Throwable t);
    
    /**
     * This method looks for a wrapped class for the supplied outsiderClass and
     * if found, returns it, otherwise returns the supplied argument
     */
    Class<?> wrapClass(Class<?> outsiderClass);
    
    /**
     * Allows clients to add a bundle to the supplied context (i.e. loaders that may need
     * access to additional bundles (e.g. extensions of the target script
     * engine, classes (.java), helper classes, etc.)).
     *
     * @throws if the implementing script does not support generic contexts
     */
    void addContextBundle(ScriptEngineContext context, Bundle bundle)
    throws UnsupportedOperationException;
    
    /**
     * Wraps a checked exception found in the supplied exception's cause chain in an
     * ISLSScriptAPI.Exception instance that supports accessing the underlying checked
     * exception and returns it.
     * <p/>
     * If no such checked exception is found then this method returns null.
     */
    ISLSScriptAPI.Exception wrapCheckedException(Throwable t);

    /**
     * Given an object, converts it into a checked exception if it can.
     * If not, return null.
     */
    ISLSScriptAPI.Exception wrapObjectAsCheckedException(Object obj);
    
    /**
     * This method returns an array of lock objects that should be locked if the implementing
     * script language requires synchronized access to the underlying script language engine
     */
    Object[] getLockingObjects();



}
