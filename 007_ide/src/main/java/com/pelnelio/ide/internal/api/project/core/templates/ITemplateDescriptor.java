package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;

/** Read-only combination of descriptor properties used by templates.
 */
@ScriptReferenced
public interface ITemplateDescriptor extends IDescriptor {
	/**
	 * Returns the category associated with this templateId. This should not be modified.
	 */
	public String getCategory() ; 
	/**
	 * BaseTemplateDescriptor stores this value under the namespace property.
	 */
	public String getNamespace();
}
