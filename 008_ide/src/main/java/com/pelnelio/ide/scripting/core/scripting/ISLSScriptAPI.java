package com.pelnelio.ide.scripting.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.util.Collection;

/**
 * Root scripting API that hands out modules by name. Inside this type the nested Exception
 * interface hides java.lang.Exception, which is why raiseException spells out the latter in full.
 */
public interface ISLSScriptAPI extends IScriptModule {

	/**
	 * Name of this API. Unlike the lowercase module names such as "core" and "uri", it is
	 * capitalized.
	 */
	String NAME = "Studio";
	/** API version */
	int VERSION = 0;
	
	/**
	 * Property key kept apart from NAME; the two strings differ and cannot stand in for each
	 * other.
	 */
	String API_PROPERTY = "api";
	
	/**
	 * Exception thrown by Studio API's. Same as a normal Java Exception, this object will be wrapped by the native
	 * javascript error object. Defined as an interface here to allow implementors, so they can use their own
	 * custom exception base classes, and still use their own fields. Note that Studio API's do not need to use this
	 * exception, a standard Java Exception thrown from the API implementation will be automatically converted to a
	 * native javascript error object.
	 */
	public interface Exception {
		
		/**
		 * Gets the error message
		 * 
		 * NOTE: Should be available on a javascript error object as the .message property
		 * 
		 * @return Returns the error message
		 */
		String getMessage();
		
		/**
		 * Gets the cause. If set, should be available on a javascript error object as the .cause property.
		 * 
		 * @return Returns the cause
		 */
		Throwable getCause();

	}
	
	/**
	 * Gets the module with the given name from the API
	 * 
	 * @param name The name of the module to get
	 * @return the module, or null if not found
	 */
	Object getModule(String name);
	
	/**
	 * Gets the set of module names supported by the API
	 * 
	 * @return Returns the set of module names
	 */
	Collection<String> getModuleNames();
	
	/**
	 * Raises the given object as an exception. How this is raised depends on the underlying implementation
	 * of the script engine. For Java, this simply throws the object. For node, it wraps the object into a
	 * node Error object, and sets the id to NativeJavaObject, and then throws the node Error object, which
	 * can then be caught by normal JS try/catch blocks.
	 * 
	 * @param e The java object to raise as an exception. If a String is passed, it is converted into an error
	 * object with the string set as the error message. Any other kind of object is assumed to implement the
	 * ISLSScriptAPI.Exception interface, and will be provided as the 'context' argument.
	 * @throws java.lang.Exception Always thrown
	 */
	void raiseException(Object e) throws java.lang.Exception;
	
	/**
	 * Disposes all resources associated with the API
	 */
	@NoScript
	void dispose();
	
}
