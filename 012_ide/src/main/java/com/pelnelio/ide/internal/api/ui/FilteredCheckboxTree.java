/*
 * Replaces FilteredTree's viewer with a checkbox tree viewer that clears the pattern filter's
 * caches before each structural change. doCreateTreeViewer supplies the inner
 * NotifyingCheckboxTreeViewer. Each of its add, insert, remove, replace, refresh, child-count,
 * content-provider and input-change overrides calls the outer clearCaches before the superclass
 * call. clearCaches invokes the filter's non-public clearCaches method by reflection and keeps the
 * found method in a field that later calls share. getViewer narrows the return type, and the cast
 * holds because doCreateTreeViewer creates the viewer.
 */
package com.pelnelio.ide.internal.api.ui;

import java.lang.reflect.Method;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Wrapper around {@link FilteredTree} that uses a {@link CheckboxTreeViewer} instead of a {@link TreeViewer}.
 */
public class FilteredCheckboxTree extends FilteredTree{

    /**
     * Declared non-static so every override can call the enclosing tree's clearCaches.
     */
    class NotifyingCheckboxTreeViewer extends CheckboxTreeViewer {

        public NotifyingCheckboxTreeViewer(Composite parent, int style) {
            super(parent, style);
        }

        public NotifyingCheckboxTreeViewer(Composite parent) {
            super(parent);
        }

        public NotifyingCheckboxTreeViewer(Tree tree) {
            super(tree);
        }

        @Override
        public void add(Object parentElementOrTreePath, Object childElement) {
            // Caches are cleared before the superclass changes the tree, so filtering does not
            // reuse results computed for the previous content.
            clearCaches();
            super.add(parentElementOrTreePath, childElement);
        }

        @Override
        public void add(Object parentElementOrTreePath, Object[] childElements) {
            clearCaches();
            super.add(parentElementOrTreePath, childElements);
        }

        @Override
        protected void inputChanged(Object input, Object oldInput) {
            // Runs when the viewer's input is replaced, which makes all cached filter results
            // stale.
            clearCaches();
            super.inputChanged(input, oldInput);
        }

        @Override
        public void insert(Object parentElementOrTreePath, Object element, int position) {
            clearCaches();
            super.insert(parentElementOrTreePath, element, position);
        }

        @Override
        public void refresh() {
            clearCaches();
            super.refresh();
        }

        @Override
        public void refresh(boolean updateLabels) {
            clearCaches();
            super.refresh(updateLabels);
        }

        @Override
        public void refresh(Object element) {
            clearCaches();
            super.refresh(element);
        }

        @Override
        public void refresh(Object element, boolean updateLabels) {
            clearCaches();
            super.refresh(element, updateLabels);
        }

        @Override
        public void remove(Object elementsOrTreePaths) {
            clearCaches();
            super.remove(elementsOrTreePaths);
        }

        @Override
        public void remove(Object parent, Object[] elements) {
            clearCaches();
            super.remove(parent, elements);
        }

        @Override
        public void remove(Object[] elementsOrTreePaths) {
            clearCaches();
            super.remove(elementsOrTreePaths);
        }

        @Override
        public void replace(Object parentElementOrTreePath, int index, Object element) {
            clearCaches();
            super.replace(parentElementOrTreePath, index, element);
        }

        @Override
        public void setChildCount(Object elementOrTreePath, int count) {
            clearCaches();
            super.setChildCount(elementOrTreePath, count);
        }

        @Override
        public void setContentProvider(IContentProvider provider) {
            clearCaches();
            super.setContentProvider(provider);
        }

        @Override
        public void setHasChildren(Object elementOrTreePath, boolean hasChildren) {
            clearCaches();
            super.setHasChildren(elementOrTreePath, hasChildren);
        }
        
    }

    /**
     * Reflective handle on the filter's clearCaches method. It stays null until a lookup succeeds.
     */
    private Method clearCachesMethod;

    /**
     * The arguments go unchanged to FilteredTree, which creates its viewer through
     * doCreateTreeViewer.
     */
    public FilteredCheckboxTree(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook) {
        super(parent, treeStyle, filter, useNewLook);
    }

    /**
     * Factory hook. Returning the notifying subclass is what allows getViewer to cast to
     * CheckboxTreeViewer.
     */
    @Override
    protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
        return new NotifyingCheckboxTreeViewer(parent, style);
    }

    /**
     * Invokes the pattern filter's non-public {@code clearCaches} method via reflection, if available.
     */
    protected void clearCaches() {
        // The method is looked up once and cached when found. getDeclaredMethod sees only a method
        // declared by a single class, so the filter's runtime class and its superclasses are
        // searched in turn. While nothing is found, the lookup repeats on each call.
        if (clearCachesMethod == null) {
            for (Class<?> c = getPatternFilter().getClass(); c != null && clearCachesMethod == null; c = c.getSuperclass()) {
                try {
                    clearCachesMethod = c.getDeclaredMethod("clearCaches");
                    // setAccessible is needed to invoke a method that is not public.
                    clearCachesMethod.setAccessible(true);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        // Any exception from invoke is ignored, so cache clearing is best-effort and never
        // interrupts the viewer operation that triggered it.
        if (clearCachesMethod != null) {
            try {
                clearCachesMethod.invoke(getPatternFilter());
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * The cast holds because the viewer always comes from doCreateTreeViewer.
     */
    @Override
    public CheckboxTreeViewer getViewer() {
        return (CheckboxTreeViewer)super.getViewer();
    }

    /**
     * Exposes FilteredTree's protected treeComposite, the composite that holds the tree.
     */
    public Control getTreeComposite() {
        return treeComposite;
    }
}
