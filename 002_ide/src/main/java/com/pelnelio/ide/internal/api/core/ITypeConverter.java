package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;

/**
 * A type converter is used for converting property types specific to a descriptor
 * plugin into their string forms for storage in .properties files. 
 */
public interface ITypeConverter {

	/**
	 * The converter should return a Java object (like an Integer or a String) 
	 * that can be later converted back into its string form
	 * using {@link #convertToString(IType, Object, IDescriptor)}.
	 */
	public Object createFromString(IType type, String source, IDescriptor provider) throws IllegalArgumentException;
	
	/**
	 * converts type value into its string form. The object passed is the
	 * same object returned from an earlier call to {@link #createFromString(IType, String, IDescriptor)}.
	 * The return value from this method is what is stored in the .properties file.
	 */
	public String convertToString(IType type, Object value, IDescriptor provider) throws IllegalArgumentException;
}
