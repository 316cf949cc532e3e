/*
 * Accepts a template when at least one non-hidden toolchain in the toolchain registry satisfies
 * the template's toolchain compatibility property. The loop returns at the first match, and if no
 * toolchain is visible, every template is rejected.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;

public class TemplateToolchainFilter implements ITypedFilter<ITemplateDescriptor> {

    @SuppressWarnings("unchecked")
    @Override
    public boolean accept(ITemplateDescriptor desc) {
        ICompatibilityQuery<IToolchainDescriptor> tcGrammar = Compatibility.fromProperty(desc,
                "toolchainCompatibility", Toolchain.manager());
        for (IToolchainDescriptor toolchain : Toolchain.manager().getAllDescriptors()) {
            // Hidden toolchains are skipped, so a template that only hidden toolchains support is
            // rejected.
            if (!toolchain.isHidden()) {
                final boolean compatible = tcGrammar.isCompatibleWith(toolchain);
                if (compatible) {
                    return true;
                }
            }
        }
        return false;
    }
}
