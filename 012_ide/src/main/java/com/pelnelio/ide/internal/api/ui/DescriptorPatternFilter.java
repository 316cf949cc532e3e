/*
 * Lets descriptor elements match on one combined text instead of their viewer label. isLeafMatch
 * builds that text and tests it with the inherited wordMatches. isParentMatch first runs
 * isLeafMatch on an element's parent, so a child is kept when its parent descriptor matches, and
 * only then falls back to the inherited parent check.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.internal.api.core.TextUtils;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A pattern filter to filter {@link IDescriptor}s using a list of space-separated words, matched against the
 * descriptor's label, keywords, category (if any) and description and, if applicable, its parent's.
 */
public final class DescriptorPatternFilter extends PatternFilter {
    
    @Override
    protected boolean isLeafMatch(Viewer viewer, Object element) {
        if (element instanceof IDescriptor) {
            IDescriptor desc = (IDescriptor) element;
            StringBuilder sb = new StringBuilder(desc.getLabel());
            sb.append(' ');
            // The keywords property is cast unchecked to a list of strings and joined with single
            // spaces.
            sb.append(TextUtils.catenateStrings((List<String>)desc.getProperty("keywords"), " "));
            sb.append(' ');
            // Category is appended only when the property mapper defines it, so descriptors
            // without a category property add nothing here.
            if (desc.getPropertyMapper().findProperty("category") != null) {
                String category = (String)desc.getProperty("category");
                sb.append(category).append(' ');
            }
            sb.append(desc.getDescription());
            // The whole combined string is handed to the inherited wordMatches as one text.
            return wordMatches(sb.toString());
        }
        // Elements that are not descriptors use the inherited leaf match.
        return super.isLeafMatch(viewer, element);
    }
    
    @Override
    protected boolean isParentMatch(Viewer viewer, Object element) {
        if (element instanceof IParentable) {
            // The parent goes through isLeafMatch, so a descriptor parent is matched on its
            // combined text.
            if (isLeafMatch(viewer, ((IParentable) element).getParent())) {
                return true;
            }
        }
        return super.isParentMatch(viewer, element);
    }
}
