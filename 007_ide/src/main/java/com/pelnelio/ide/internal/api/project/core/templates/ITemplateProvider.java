/*
 * Entity provider type bound to template descriptors and template entities.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;

public interface ITemplateProvider extends IEntityProvider<ITemplateDescriptor, ITemplate> {}
