/*
 * Describes a value type on top of an MType model and answers default-value, enum and
 * compatibility questions for it. The default literal comes straight from the model, while the
 * typed default is built by TypeConversionUtils. Enum support is read from the "enumValues" and
 * "enumLabels" properties of the type's own property access.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MType;

import java.util.Collection;
import java.util.List;

/**
 * Base class for {@link IType}
 */
public class BaseType extends BaseDescriptor implements IType {

	public BaseType() {
		// A new, empty MType is created so that a type built with no arguments still has a model
		// to read from.
		super(IDEModelFactory.eINSTANCE.createMType());
	}

	public BaseType(MType desc) {
		super(desc);
	}

	@Override
	public MType getModel() {
		return (MType)super.getModel();
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		return "type";
	}
	
	@Override
	public String getDefaultValueLiteral() {
		return getModel().getDefaultValueLiteral();
	}
	
	@Override
	public Object getDefaultValue() {
		return TypeConversionUtils.createValue(this);
	}

	@Override
	public boolean isEnum() {
		// A type counts as an enum only while "enumValues" has a non-default value; both enum
		// getters return null otherwise.
		return getPropertyAccess().isValueNonDefault("enumValues");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getEnumValues() {
		return isEnum() ? (List<String>)getProperty("enumValues") : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getEnumLabels() {
		return isEnum() ? (List<String>)getProperty("enumLabels") : null;
	}

	/**
	 * Null fits any type. List types accept only collections or arrays, and other types reject
	 * both. Any other value must be an instance of the default value's class: with an Integer
	 * default, an Integer value passes and a String fails.
	 */
	@Override
	public boolean isCompatibleWith(Object value) {
		if (value == null)
			return true;
		else if (this instanceof BaseListType) {
			if (value instanceof Collection<?> || value instanceof Object[])
				return true;
			else
				return false;
		} else if (value instanceof Collection<?> || value instanceof Object[]) {
			return false;
		} else {
			return getDefaultValue().getClass().isAssignableFrom(value.getClass());
		}
	}
}
