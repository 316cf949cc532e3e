/*
 * Serves a two-level tree from the map given as viewer input. inputChanged keeps the map,
 * getElements returns its keys as the roots, and getChildren and hasChildren look a key up.
 * getParent searches every entry for the one whose collection holds the element.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of installation changes: the input maps a profile id to the ids of its IUs. Profiles are
 * the top level and their IUs the children.
 */
public class ProfileAndIUsContentProvider implements ITreeContentProvider {

	/**
	 * Empty until the viewer sets an input, so getElements returns no roots before then.
	 */
	private Map<String, Collection<String>> profileToIUs = Collections.emptyMap();

	@SuppressWarnings("unchecked")
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any input that is not a Map, null included, becomes an empty tree.
		profileToIUs = newInput instanceof Map ? (Map<String, Collection<String>>) newInput
				: Collections.<String, Collection<String>> emptyMap();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return profileToIUs.keySet().toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Collection<String> ius = profileToIUs.get(parentElement);
		return ius != null ? ius.toArray() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// Scans the entries in map iteration order. An IU id listed under two profiles gets the
		// first profile found. Profile ids fall through to null.
		for (Map.Entry<String, Collection<String>> ent : profileToIUs.entrySet()) {
			if (ent.getValue().contains(element)) {
				return ent.getKey();
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		Collection<String> ius = profileToIUs.get(element);
		return ius != null && !ius.isEmpty();
	}

	@Override
	public void dispose() {
	}
}
