/*
 * Template descriptor base whose properties live in the template scope, exposing category and
 * namespace as String properties.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

public abstract class BaseTemplateDescriptor extends BaseDescriptor implements ITemplateDescriptor {
	/**
	 * Only this constructor sets the namespace property; the other one hands the model descriptor
	 * to the base class.
	 */
	public BaseTemplateDescriptor(String namespace) {
		setProperty(TemplateProperties.NAMESPACE, namespace);		
	}
	
	public BaseTemplateDescriptor(MDescriptor desc) {
		super(desc);
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		return TemplateProperties.PROPERTY_SCOPE;
	}

	@Override
	public String getCategory() {
		return (String)getProperty(TemplateProperties.CATEGORY);
	}
	
	@Override
	public String getNamespace() {
		return (String)getProperty(TemplateProperties.NAMESPACE);
	}
}
