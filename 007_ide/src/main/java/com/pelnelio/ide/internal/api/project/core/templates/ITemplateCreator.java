/*
 * Factory for template descriptors, optionally wired to a dynamic description provider.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IDynamicDescriptionProvider;

public interface ITemplateCreator {
	public ITemplateDescriptor create(IDynamicDescriptionProvider descrProvider);
}
