package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/** A stub for the template detector, used in detecting templates.
 */
public interface ITemplateDetector extends IDetector<ITemplateDescriptor> {
}
