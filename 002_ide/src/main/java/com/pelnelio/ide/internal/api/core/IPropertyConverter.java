package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;

/**
 * A property converter is used for converting property types specific to a descriptor
 * plugin into their string forms for storage in .properties files. 
 */
public interface IPropertyConverter {

	/**
	 * The converter should return a Java object (like an Integer or a String) 
	 * that can be later converted back from into its string form
	 * using {@link #convertToString(IProperty, Object, IDescriptor)}.
	 */
	public Object createFromString(IProperty property, String source, IDescriptor provider) throws IllegalArgumentException;
	
	/**
	 * converts a property value into its string form. The object passed is the
	 * same object returned from an earlier call to {@link #createFromString(IProperty, String, IDescriptor)}.
	 * The return value from this method is what is stored in the .properties file.
	 */
	public String convertToString(IProperty property, Object value, IDescriptor provider) throws IllegalArgumentException;
}
