/*
 * Manager listener type bound to template descriptors and template entities.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

public interface ITemplateManagerListener extends IManagerListener<ITemplateDescriptor, ITemplate> {}
