/*
 * Template entity base that reads its properties in the template scope; getDefaultName returns the
 * defaultName property.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;

public abstract class BaseTemplate extends BaseDescriptorEntity<ITemplateDescriptor> implements ITemplate {
	public BaseTemplate(ITemplateDescriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		return TemplateProperties.PROPERTY_SCOPE;
	}
	
	@Override
	public String getDefaultName() {
		// A non-String value stored under this key throws ClassCastException.
		return (String) getProperty(TemplateProperties.DEFAULT_NAME);
	}

}
