/*
 * Builds the parent and child maps of the part descriptor tree in three passes. populateTree walks
 * the root groups recursively, applying the filter and, when enabled, inserting one category node
 * per category and parent. Groups sharing a label are then merged into the first one seen, and
 * empty groups are pruned repeatedly until nothing changes. Every updateTree starts from empty
 * maps, and the getters hand out the live maps, which later rebuilds overwrite.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartDescriptorTreeEngine {

    /**
     * Tested on every group and part in populateTree; a rejected group drops its whole subtree.
     */
    private ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> filter;
    private boolean showUserCategories;
    private Map<String, CategoryDescriptor<IPartOrGroupDescriptorBase<?>>> categoryToDescriptor = new HashMap<>();

    private Map<Object, List<Object>> elementToChildren = new HashMap<>();
    private Map<Object, Object> elementToParent = new HashMap<>();
    /**
     * Maps a label to the group that absorbs later groups with that label.
     */
    private HashMap<String, IPartGroupDescriptor> groupLabels;

    public void setFilter(
            ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> filter) {
        this.filter = filter;
    }


    public boolean isShowUserCategories() {
        return showUserCategories;
    }

    public void setShowUserCategories(boolean showUserCategories) {
        this.showUserCategories = showUserCategories;
    }

    public void updateTree(IPartGroupDescriptor[] rootGroups, IPartGroupDescriptor[] allGroups) {
        elementToParent.clear();
        elementToChildren.clear();
        categoryToDescriptor.clear();

        populateTree(null, rootGroups);

        // Merge "duplicate" groups with the same label, unless categories are shown and their categories differ
        Set<IPartGroupDescriptor> emptyGroups = new HashSet<IPartGroupDescriptor>();
        groupLabels = new HashMap<>();
        for (IPartGroupDescriptor group : allGroups) {
            String groupCategory = (String) group.getProperty("category");
            IPartGroupDescriptor unifiedGroup = groupLabels.put(group.getLabel(), group);
            // Example: allGroups holds A then B, both labelled "X". put(X, A) returns null and
            // put(X, B) returns A, so A is put back as the target. If B's children are [p1, p2]
            // and A's are [p3], A ends with [p1, p2, p3]. With categories shown and different
            // category values, B stays separate and becomes the target for later "X" groups.
            if (unifiedGroup != null && (!showUserCategories || ObjectUtils.equals(groupCategory, unifiedGroup.getProperty("category")))) {
                groupLabels.put(group.getLabel(), unifiedGroup);
                // A duplicate without a children entry was not reached by populateTree, for
                // instance because the filter rejected it, so nothing is moved.
                List<Object> kids = elementToChildren.remove(group);
                if (kids != null) {
                    // Found an old duplicate group, need to re-map its elements
                    emptyGroups.add(group);

                    // Also need to remove from its parent
                    Object parent = elementToParent.remove(group);
                    // A root-level duplicate has a null parent and stays in the root list here;
                    // the removeAll over emptyGroups in the pruning loop takes it out.
                    if (parent != null) {
                        elementToChildren.get(parent).remove(group);
                    }

                    List<Object> unifiedKids = elementToChildren.get(unifiedGroup);
                    if (unifiedKids == null) {
                        unifiedKids = new ArrayList<>();
                        elementToChildren.put(unifiedGroup, unifiedKids);
                    }

                    // Prepended, so the moved children come before those the target already had.
                    unifiedKids.addAll(0, kids);
                    for (Object k : kids) {
                        // New mapping for element to the unified group
                        elementToParent.put(k, unifiedGroup);
                    }
                }
            }
        }

        // Fix empty groups, prune them
        boolean changed;
        // Repeats because removing an empty group can leave its parent empty, which the next pass
        // then removes.
        do {
            changed = false;
            for (Iterator<Map.Entry<Object, List<Object>>> it = elementToChildren.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Object, List<Object>> ent = it.next();

                if (ent.getValue() != null) {
                    // Prune the empty groups
                    for (Iterator<Object> subIt = ent.getValue().iterator(); subIt.hasNext();) {
                        Object obj = subIt.next();
                        if (!(obj instanceof IPartGroupDescriptor))
                            continue;

                        // A group child with no entry was never populated or has already been
                        // pruned or merged away.
                        Object groupContent = elementToChildren.get(obj);
                        if (groupContent == null) {
                            // An empty group, remove it.
                            subIt.remove();
                            changed = true;
                        }
                    }
                }

                // A node whose own list is null or empty loses its entry and its parent link; the
                // root entry under null can go the same way.
                if (ent.getValue() != null && !ent.getValue().isEmpty()) {
                    if (ent.getValue().removeAll(emptyGroups))
                        changed = true;
                } else {
                    // No more content, remove the parent
                    it.remove();
                    elementToParent.remove(ent.getKey());
                    changed = true;
                }
            }
        } while (changed);
    }

    /**
     * Appends accepted descriptors to the parent's child list, creating that list first, and
     * records each descriptor's parent. Groups recurse into their sub-groups and then into their
     * parts. The list is created even when nothing is accepted, and updateTree later prunes that
     * empty entry.
     */
    private void populateTree(Object parent, IPartOrGroupDescriptorBase<IPartGroupDescriptor>[] partsOrGroups) {
        List<Object> kids = elementToChildren.get(parent);
        if (kids == null) {
            kids = new ArrayList<Object>();
            elementToChildren.put(parent, kids);
        }

        for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup : partsOrGroups) {

            if (filter != null && !filter.accept(partOrGroup))
                continue;

            // Excluded parts
            if (partOrGroup.getId().equals("com.pelnelio.mcu.none")) {
                continue;
            }

            // Add this element to it's parent
            String category = (String) partOrGroup.getPropertyAccess().getLocalValue("category");
            // Uses the local value of the category property; a null or empty value places the
            // descriptor directly under parent.
            if (showUserCategories && category != null && !category.isEmpty()) {
                // One category node per parent, told apart by an id that includes the parent's id
                String categoryId = parent == null ? category : ((IPartOrGroupDescriptorBase<?>) parent).getId() + "/" + category;
                CategoryDescriptor<IPartOrGroupDescriptorBase<?>> cat = categoryToDescriptor.get(categoryId);
                if (cat == null) {
                    cat = new CategoryDescriptor<IPartOrGroupDescriptorBase<?>>(category);
                    cat.setId(categoryId);
                    categoryToDescriptor.put(categoryId, cat);

                    kids.add(cat);
                    elementToParent.put(cat, parent);
                }
                // Add to the shadow children lists
                elementToChildren.put(cat, cat.getChildren());
                cat.getChildren().add(partOrGroup);
                elementToParent.put(partOrGroup, cat);
            } else {
                kids.add(partOrGroup);
                elementToParent.put(partOrGroup, parent);
            }

            if (partOrGroup instanceof IPartGroupDescriptor) {
                IPartGroupDescriptor group = (IPartGroupDescriptor)partOrGroup;

                // Add all of the sub-groups recursively
                populateTree(partOrGroup, group.getGroups());

                // Add any other parts
                populateTree(partOrGroup, group.getParts());
            }
        }
    }

    public Map<String, CategoryDescriptor<IPartOrGroupDescriptorBase<?>>> getCategoryToDescriptor() {
        return categoryToDescriptor;
    }

    public Map<Object, List<Object>> getElementToChildren() {
        return elementToChildren;
    }

    public Map<Object, Object> getElementToParent() {
        return elementToParent;
    }

}
