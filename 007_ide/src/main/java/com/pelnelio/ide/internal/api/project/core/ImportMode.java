/*
 * Lists the four ways an external project can be brought into the workspace, from linking to the
 * original sources to building on top of them. Each constant carries a short label and a longer
 * description for display.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescribable;

public enum ImportMode implements IDescribable {
    LINK("Link to sources",
            "The new project is created in the workspace, linking to the original sources.  This allows you to build the project with the original IDE."), //$NON-NLS-1$
    LINK_LIBRARIES("Link libraries and copy sources",
            "The new project is created in the workspace. It will link any library files from the SDK and copy any source files directly into the project."), //$NON-NLS-1$
    COPY("Copy contents", "All the project contents and metadata are copied."), //$NON-NLS-1$ 
    IN_PLACE("In-place", "The new project is created on top of the original project.  If the original IDE is based on Eclipse, the project may no longer build in that IDE."); //$NON-NLS-1$

    private String label;
    private String descr;

    private ImportMode(String label, String description) {
        this.label = label;
        descr = description;
    }

    /**
     * Id and name are both the constant's own name, because this enum does not override toString;
     * for example LINK_LIBRARIES gives "LINK_LIBRARIES" for both.
     */
    @Override
    public String getId() {
        return toString();
    }

    @Override
    public String getName() {
        return toString();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getDescription() {
        return descr;
    }
}
