/*
 * Property descriptor that belongs to an optional property group, with its type resolved lazily
 * through the type registry. Enumeration values and labels come from the property's own settings
 * first and fall back to the type's, and PropertyConversionUtils produces the default value from
 * this property.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.core.Activator;

import java.util.List;

public class BaseProperty extends BaseDescriptor implements IProperty {

	private IPropertyGroup parent;
	private IType type;

	public BaseProperty() {
		super(IDEModelFactory.eINSTANCE.createMProperty());
	}

	public BaseProperty(MProperty desc) {
		super(desc);
	}
	
	public BaseProperty(IPropertyGroup parent, MProperty mdesc) {
		super(mdesc);
		this.parent = parent;
	}
	
	@Override
	public IPropertyGroup getParent() {
		return parent;
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		// Settings of a property are looked up under the properties scope.
		return "properties";
	}

	@Override
	public MProperty getModel() {
		return (MProperty) super.getModel();
	}

	@Override
	public IType getType() {
		if (type == null) {
			// Tries the type id first, then the model's type; if both fail, it logs and caches a
			// NullType so later calls return it without retrying.
			type = TypeRegistry.INSTANCE.realizeType(getModel().getTypeId());
			if (type == null) {
				type = TypeRegistry.INSTANCE.realizeType(getModel().getType());
				if (type == null) {
					Activator.reporter.logError("could not resolve type " + getModel().getTypeId());
					type = new NullType();
				}
			}
		}
		
		return type;
	}

	public void setType(IType type) {
		this.type = type;
	}

	@Override
	public String getDefaultValueLiteral() {
		return getModel().getDefaultValueLiteral();
	}

	@Override
	public Object getDefaultValue() {
		return PropertyConversionUtils.createValue(this);
	}

	@Override
	public boolean isReadOnly() {
		return Boolean.TRUE.equals(getProperty("readOnly"));
	}

	@Override
	public boolean isEnum() {
		// Checks only whether enumValues differs from its default, not what it holds.
		if(getPropertyAccess().isValueNonDefault("enumValues")) {
			return true;
    	}
		// getType falls back to NullType, so it does not return null, and the type decides whether
		// the property is an enum.
		if (getType() != null && getType().isEnum())
			return true;
		return false;
	}
	
	@Override
	public List<String> getEnumValues() {
		List<String> enumValues = (List<String>) getProperty("enumValues");
		// An empty local list is treated like a missing one, so the type's values are used.
		if ((enumValues == null || enumValues.isEmpty()) && getType() != null) {
			enumValues = getType().getEnumValues();
		}
		return enumValues;
	}

	@Override
	public List<String> getEnumLabels() {
		List<String> enumLabels = (List<String>) getProperty("enumLabels");
		if ((enumLabels == null || enumLabels.isEmpty()) && getType() != null) {
			enumLabels = getType().getEnumLabels();
		}
		return enumLabels;
	}

}
