/*
 * Template filter that keeps templates matching the part, kit and SDK currently chosen in a
 * project descriptor. accept reads the three ids from the descriptor on every call, so it follows
 * later edits to the descriptor. It delegates to the static check, which other code can also call
 * with explicit ids.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.List;

public class TemplateKitPartSDKFilter implements ITypedFilter<ITemplateDescriptor> {

    private IWriteableProjectDescriptor projectDesc;

    public TemplateKitPartSDKFilter(IWriteableProjectDescriptor projectDesc) {
        this.projectDesc = projectDesc;
    }

    @Override
    public boolean accept(ITemplateDescriptor desc) {
        return isTemplateCompatible(desc, projectDesc.getPartId(), projectDesc.getSdkId(), projectDesc.getKitId());
    }

    @SuppressWarnings("unchecked")
    public static boolean isTemplateCompatible(ITemplateDescriptor desc, String partId, String sdkId, String kitId) {
        final List<String> partCompat = (List<String>) desc.getProperty("partCompatibility");
        final List<String> kitCompat = (List<String>) desc.getProperty("kitCompatibility");

        ICompatibilityQuery<IPartDescriptor> partCompatGrammar = PartCompatibility.fromGrammar(partCompat);
        ICompatibilityQuery<IKitDescriptor> kitCompatGrammar = KitCompatibility.fromGrammar(kitCompat);

        // Each non-empty compatibility list must match its id, and an empty list sets no limit. A
        // template with part list [X] and no kit list is tested only on the part id, and a
        // template with both lists empty passes this stage.
        if (!partCompat.isEmpty() && !kitCompat.isEmpty()) {
            if (!partCompatGrammar.isCompatibleWith(partId))
                return false;

            if (!kitCompatGrammar.isCompatibleWith(kitId))
                return false;
        }
        else if (!kitCompat.isEmpty()) {
            if (!kitCompatGrammar.isCompatibleWith(kitId))
                return false;
        }
        else if (!partCompat.isEmpty()) {
            if (!partCompatGrammar.isCompatibleWith(partId))
                return false;
        }

        // Without a chosen SDK every template reaching this point passes. Otherwise a template
        // passes only if it names no contributing SDK or names exactly this one.
        if (sdkId == null || sdkId.isEmpty())
            return true;

        final String sdkContributor = (String) desc.getProperty("contributingSdk");
        if (sdkContributor.isEmpty() || sdkContributor.equals(sdkId))
            return true;

        return false;
    }
}
