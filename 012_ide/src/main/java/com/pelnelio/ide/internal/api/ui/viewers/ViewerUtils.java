package com.pelnelio.ide.internal.api.ui.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ViewerUtils {
    /**
     * Collects all elements visible after applying all filters, in depth-first search order.
     * If the content provider is not structured, only the input of the viewer is returned.
     * 
     */
    public static Object[] getVisibleElements(StructuredViewer viewer) {
        // Filters are read once here and applied to every element at every depth.
        ViewerFilter[] filters = viewer.getFilters();
        List<Object> elements = new ArrayList<Object>();
        if (!(viewer.getContentProvider() instanceof IStructuredContentProvider)) {
            // Without a structured content provider the input is returned as the only element,
            // unfiltered, even when it is null.
            elements.add(viewer.getInput());
        } else {
            recurseGetVisibleElements(elements, viewer, filters, viewer.getInput(),
                    ((IStructuredContentProvider) viewer.getContentProvider()).getElements(viewer.getInput()));
        }
        return elements.toArray();
    }
    
    
    private static void recurseGetVisibleElements(List<Object> elements, StructuredViewer viewer, ViewerFilter[] filters,
            Object parent, Object kids[]) {
        // A null child array adds nothing and ends this branch.
        if (kids == null) {
            return;
        }
        IStructuredContentProvider cp = (IStructuredContentProvider) viewer.getContentProvider();
        for (Object el : kids) {
            boolean rejected = false;
            for (ViewerFilter filter : filters) {
                if (!filter.select(viewer, parent, el)) {
                    rejected = true;
                    break;
                }
            }
            if (!rejected) {
                elements.add(el);
            }

            // Children are visited only when their parent was not rejected, since the viewer
            // never shows elements under a hidden parent.
            if (!rejected && cp instanceof ITreeContentProvider) {
                recurseGetVisibleElements(elements, viewer, filters, el, ((ITreeContentProvider) cp).getChildren(el));
            }
        }
    }
}
