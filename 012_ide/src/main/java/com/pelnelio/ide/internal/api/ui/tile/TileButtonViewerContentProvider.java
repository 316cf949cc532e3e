/*
 * Turns a List of ITileObject input into a two-level tree: categories first, their tiles beneath.
 * inputChanged rebuilds the category map that getElements, getChildren and hasChildren read, so a
 * non-null input must arrive before those calls. Categories are ordered by the subclass
 * comparator, and tiles by their natural ordering on a copy, so the stored lists keep insertion
 * order.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import com.pelnelio.ide.internal.ui.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public abstract class TileButtonViewerContentProvider implements ITreeContentProvider{

	private Map<String, List<ITileObject>> categoryToTileObjects;
	protected abstract Comparator<String> getCategoryComparator();

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input keeps the previous map unchanged.
		if(newInput == null) {
			return;
		}
		assert newInput instanceof List;
		@SuppressWarnings("unchecked")
		List<ITileObject> allLaunchables =  (List<ITileObject>)newInput;
		categoryToTileObjects = new HashMap<String, List<ITileObject>>();
		for(ITileObject launchable : allLaunchables) {
			String category = launchable.getCategory();
			// A tile without a category is logged and dropped; the rest still load.
			if(category == null) {
				Activator.reporter.logError("Could not create tile because item has no category: " + launchable.getText());
				continue;
			}
			List<ITileObject> launchables = categoryToTileObjects.get(category);
			if(launchables == null) {
				launchables = new ArrayList<ITileObject>();
				categoryToTileObjects.put(category, launchables);
			}
			launchables.add(launchable);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		List<String> categories = new ArrayList<String>(categoryToTileObjects.keySet());
		Collections.sort(categories, getCategoryComparator());
		return categories.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// The lookup uses toString, so an unknown category yields an empty array rather than null.
		List<ITileObject>tileObjects = categoryToTileObjects.get(parentElement.toString());
		if(tileObjects == null){return new Object[0];}
		
		List<ITileObject> tiles = new ArrayList<ITileObject>(tileObjects);
		Collections.sort(tiles);
		return tiles.toArray();
	}

	@Override
	public Object getParent(Object element) {
		if(element instanceof ITileObject) {
			return ((ITileObject) element).getCategory();
		}else{
		return null;
		}

	}

	@Override
	public boolean hasChildren(Object element) {
		// Unlike getChildren, this uses the element itself as the key, without toString.
		return categoryToTileObjects.containsKey(element);
	}

	@Override
	public void dispose() {
		// Safe to call twice; after it the map is gone until inputChanged gets a new input.
		if(categoryToTileObjects == null){return;}
		categoryToTileObjects.clear();
		categoryToTileObjects = null;
	}
}
