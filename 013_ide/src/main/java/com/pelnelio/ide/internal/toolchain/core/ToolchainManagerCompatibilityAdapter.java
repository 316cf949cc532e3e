/*
 * Compatibility adapter for versioned toolchain descriptors that adds a match by ID suffix.
 */
package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseVersionedDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;

public class ToolchainManagerCompatibilityAdapter extends BaseVersionedDescriptorCompatibilityAdapter<IToolchainDescriptor>
        implements IDescriptorCompatibilityAdapter<IToolchainDescriptor> {

    public ToolchainManagerCompatibilityAdapter() {
        super(IToolchainDescriptor.class);
    }

    @Override
    public boolean hasOtherMatch(String otherId, IDescriptor other, String token) {
        // Strips a version after the first colon, then matches a final dotted segment
        // case-insensitively. For example, com.x.GCC:1.0 with token gcc matches, while com.xgcc
        // does not, because the dot is required.
        String holderId = otherId;
        int indexVers = holderId.indexOf(':');
        if (indexVers > 0) {
            holderId = holderId.substring(0, indexVers);
        }
        return (holderId.toLowerCase().endsWith("." + token.toLowerCase()));
    }

}
