package com.pelnelio.ide.internal.api.core;

/**
 * Stands for a type that could not be resolved: it has no model type, no default value and
 * accepts any value.
 */
class NullType extends BaseType {

	NullType() {
		super();
		setId("null");
	}

	@Override
	public Object getDefaultValue() {
		return null;
	}

	@Override
	public boolean isCompatibleWith(Object value) {
		return true;
	}
}
