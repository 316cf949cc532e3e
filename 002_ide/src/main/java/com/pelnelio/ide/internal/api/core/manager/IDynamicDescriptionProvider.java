package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Builds a descriptor's description on demand; the result is HTML source.
 */
public interface IDynamicDescriptionProvider {

    /**
     * Returns the page description of the specified descriptor.
     * @param descriptor descriptor to get description from
     * @return the description, as HTML source code
     */
    public String createDescription(IDescriptor descriptor);

}
