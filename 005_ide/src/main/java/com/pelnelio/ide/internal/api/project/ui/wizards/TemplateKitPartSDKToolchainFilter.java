/*
 * Combines the toolchain filter and the part, kit and SDK filter, accepting a template only when
 * both accept it. The getters hand out the two inner filters so callers can apply either one
 * alone.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;

public class TemplateKitPartSDKToolchainFilter implements ITypedFilter<ITemplateDescriptor> {

    private TemplateToolchainFilter toolchainFilter = new TemplateToolchainFilter();
    private TemplateKitPartSDKFilter partSDKFilter;

    public TemplateKitPartSDKToolchainFilter(IWriteableProjectDescriptor projectDesc) {
        partSDKFilter = new TemplateKitPartSDKFilter(projectDesc);
    }

    @Override
    public boolean accept(ITemplateDescriptor desc) {
        // The && short-circuits, so the part and SDK check is skipped for templates that no
        // visible toolchain supports.
        if (toolchainFilter.accept(desc) && partSDKFilter.accept(desc))
            return true;
        else
            return false;
    }

    public TemplateToolchainFilter getToolchainFilter() {
        return toolchainFilter;
    }

    public TemplateKitPartSDKFilter getPartSDKFilter() {
        return partSDKFilter;
    }
}
