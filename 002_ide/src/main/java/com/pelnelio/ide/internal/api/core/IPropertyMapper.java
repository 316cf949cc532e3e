package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.ScriptReferenced;

/**
 * registerProperty accepts any IProperty, while lookups return the mapper's own Property and Type
 * classes.
 */
@ScriptReferenced
public interface IPropertyMapper<Property, Type> {
	
	/**
	 * returns a property given its name.
	 */
	Property findProperty(String name);
	
	/**
	 * returns a property type given its name.
	 */
	Type findPropertyType(String name);
	
	/**
	 * returns all property objects.
	 */
	Property[] getAllProperties();
	
	/**
	 * register a property object with the property mapper.
	 */
	void registerProperty(IProperty property);
}
