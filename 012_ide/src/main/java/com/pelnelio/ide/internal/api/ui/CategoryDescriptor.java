package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node grouping descriptors under a category name. The name is its id, name and label;
 * it has no description. The children list is live: callers fill it.
 *
 * @param <T> the type of the grouped elements
 */
public class CategoryDescriptor<T> extends BaseDescriptor {

	private List<T> children = new ArrayList<T>();

	public CategoryDescriptor(String category) {
		setId(category);
		setName(category);
		setLabel(category);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return "core"; //$NON-NLS-1$
	}

	/**
	 * Raw, so callers may keep it as a list of their own element type or of Object.
	 */
	@SuppressWarnings("rawtypes")
	public List getChildren() {
		return children;
	}
}
