/*
 * Builds the template tree in inputChanged and keeps it in topLevel and templateToCategory;
 * getElements, getChildren, getParent and hasChildren only read that state, so a new input must
 * pass through inputChanged before the tree reflects it. An input that is neither a descriptor nor
 * a descriptor array, including null, gives an empty tree.
 */
package com.pelnelio.ide.internal.api.project.ui.templates;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of templates. The input is either one template descriptor (e.g. a "loading" placeholder),
 * shown on its own, or an array of template descriptors: hidden templates are left out, templates
 * with a category are grouped under a category node, templates without one stay at the top level.
 */
public class TemplateTreeContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Templates and category nodes in order of first appearance. For example, input [A in X, B
	 * with no category, C in X] gives [X, B], with X holding A and C.
	 */
	private List<Object> topLevel = new ArrayList<Object>();

	/**
	 * Gives each categorized template its category node; top-level templates and category nodes
	 * have no entry, so getParent returns null for them.
	 */
	private Map<ITemplateDescriptor, CategoryDescriptor<ITemplateDescriptor>> templateToCategory =
			new HashMap<ITemplateDescriptor, CategoryDescriptor<ITemplateDescriptor>>();

	@SuppressWarnings("unchecked")
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Cleared on every input change so nodes from the previous input never mix with the new
		// tree.
		topLevel.clear();
		templateToCategory.clear();
		if (newInput instanceof ITemplateDescriptor) {
			topLevel.add(newInput);
		} else if (newInput instanceof ITemplateDescriptor[]) {
			Map<String, CategoryDescriptor<ITemplateDescriptor>> categories =
					new LinkedHashMap<String, CategoryDescriptor<ITemplateDescriptor>>();
			for (ITemplateDescriptor template : (ITemplateDescriptor[]) newInput) {
				// Hidden templates get no node and no map entry.
				if (template.isHidden()) {
					continue;
				}
				String category = template.getCategory();
				if (TextUtils.isEmpty(category)) {
					topLevel.add(template);
					continue;
				}
				CategoryDescriptor<ITemplateDescriptor> cat = categories.get(category);
				if (cat == null) {
					cat = new CategoryDescriptor<ITemplateDescriptor>(category);
					categories.put(category, cat);
					// A category node joins the top level only with its first template, so it is
					// placed where that template appeared.
					topLevel.add(cat);
				}
				cat.getChildren().add(template);
				templateToCategory.put(template, cat);
			}
		}
	}

	public Object[] getElements(Object inputElement) {
		// The argument is ignored; the result is whatever the last inputChanged built.
		return topLevel.toArray();
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof CategoryDescriptor) {
			return ((CategoryDescriptor<?>) parentElement).getChildren().toArray();
		}
		return EMPTY_ARRAY;
	}

	public Object getParent(Object element) {
		return templateToCategory.get(element);
	}

	public boolean hasChildren(Object element) {
		// A category node is only made when it receives a template, so every node built here has
		// children.
		return element instanceof CategoryDescriptor && !((CategoryDescriptor<?>) element).getChildren().isEmpty();
	}

	public void dispose() {
	}
}
