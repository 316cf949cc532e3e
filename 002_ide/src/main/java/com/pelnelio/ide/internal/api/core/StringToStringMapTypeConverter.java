/*
 * Converts between JSON object text and a map of string keys to string values, with one
 * InternalJSON instance doing both the parsing and the writing. Reading parses the text, then
 * checks each value. Writing checks each entry before serializing. Shape errors and I/O failures
 * both surface as IllegalArgumentException.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringToStringMapTypeConverter implements ITypeConverter {

	private InternalJSON json;
	
	/**
	 * ctor
	 */
	public StringToStringMapTypeConverter() {
		this.json = new InternalJSON(null);
	}
	
	/*
	 * @see com.pelnelio.ide.internal.api.core.ITypeConverter#createFromString(com.pelnelio.ide.core.IType, java.lang.String, com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {
		// Empty input gives a new, empty HashMap rather than null.
		if (TextUtils.isEmpty(value)) {
			return new HashMap<String, String>();
		}

		// string is JSON expressed as string->string
		try {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) 
			json.parseOne(value);
			for (Map.Entry<String, String> ent : map.entrySet()) {
				// Generic casts are erased, so this explicit cast is what throws
				// ClassCastException on a non-string value; keys are not checked here.
				String.class.cast(ent.getValue());
			}
			return map;

		} catch (ClassCastException cce) {
			// throw illegal argument on a cast exception
			throw new IllegalArgumentException("not a string to string map: " + value, cce); //$NON-NLS-1$
		} catch (IOException ioe) {
			throw new IllegalArgumentException(ioe);
		}
	}

	/*
	 * @see com.pelnelio.ide.internal.api.core.ITypeConverter#convertToString(com.pelnelio.ide.core.IType, java.lang.Object, com.pelnelio.ide.core.IDescriptor)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public String convertToString(IType type, Object value, IDescriptor context) throws IllegalArgumentException {
		// Null maps to null, unlike reading, where empty text gives an empty map.
		if (value == null) {
			return null;
		}
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("object is not a map: " + value); //$NON-NLS-1$
		}
		for (Iterator iter = ((Map)value).entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry ent = (Map.Entry) iter.next();
			// Null keys or values fail too, because instanceof is false for null.
			if (!(ent.getKey() instanceof String && ent.getValue() instanceof String)) {
				throw new IllegalArgumentException("not a string to string map at: " + ent); //$NON-NLS-1$
			}
		}
		try {
			return json.toJSON(value);
		} catch (IOException ioe) {
			throw new IllegalArgumentException(ioe);
		}
	}
}
