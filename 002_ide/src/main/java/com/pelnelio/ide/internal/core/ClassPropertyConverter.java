/*
 * Converts between a class name string and a loaded Class for typed properties. Parsing returns
 * null for empty text, otherwise loads the class through ClassUtils, passing the providing bundle
 * id when the descriptor context exposes one, and wraps any loading failure in an
 * IllegalArgumentException; formatting returns the class name, or null for null.
 */
package com.pelnelio.ide.internal.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.ClassUtils;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.ITypeConverter;
import com.pelnelio.ide.internal.api.core.TextUtils;

public class ClassPropertyConverter implements ITypeConverter
{

	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException
	{
		if (TextUtils.isEmpty(value))
			return null;
		try
		{
			String providingBundle;
			if (context instanceof IDescriptorInternal)
				providingBundle = ((IDescriptorInternal) context).getProvidingBundleId();
			else
				providingBundle = null;
			return ClassUtils.loadClass(providingBundle, value, null);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("failed to convert class", e);
		}
	}

	public String convertToString(IType type, Object value, IDescriptor context) throws IllegalArgumentException
	{
		if (value == null)
			return null;

		return ((Class<?>) value).getName();
	}

}
