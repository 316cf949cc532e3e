package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IManager;

/** A stub for the template manager, it is used to
 * look up which templates are in the system.
 */
public interface ITemplateManager extends IManager<ITemplateDescriptor, ITemplate> {
	
}
