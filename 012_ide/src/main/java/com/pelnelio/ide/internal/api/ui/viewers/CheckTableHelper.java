/*
 * Keeps the check marks of a CheckboxTableViewer in step with two sets: checkedElements holds the
 * checked rows of the given class, and checkedObjects holds what the table shows as checked. The
 * constructor installs a provider that reads checkedObjects and a listener that updates
 * checkedElements when the user toggles a row. Each public change method edits the sets and then
 * calls updateCheckState, which rebuilds checkedObjects from checkedElements alone and pushes it
 * to the table. The viewer's content provider must be set before construction.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import com.pelnelio.ide.internal.api.core.ArrayUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;

public class CheckTableHelper<Element> {

	protected class CheckStateProvider implements ICheckStateProvider {
		public CheckStateProvider() {}

		@Override
		public boolean isChecked(Object element) {
			return checkedObjects.contains(element);
		}
		@Override
		public boolean isGrayed(Object element) {
			// Rows are never drawn grey.
			return false;
		}
	}

	/**
	 * LinkedHashSet keeps insertion order, so callers of getCheckedElements see rows in the order
	 * they were checked.
	 */
	protected HashSet<Object> checkedObjects = new LinkedHashSet<>();
	protected HashSet<Element> checkedElements = new LinkedHashSet<>();

	private CheckboxTableViewer tableViewer;
	private Class<? super Element> klass;
	private IStructuredContentProvider contentProvider;

	/**
	 * Throws IllegalArgumentException when the viewer has no content provider yet.
	 */
	public CheckTableHelper(CheckboxTableViewer tableViewer, Class<? super Element> klass) {
		this.tableViewer = tableViewer;
		this.klass = klass;
		contentProvider = (IStructuredContentProvider) this.tableViewer.getContentProvider();
		if (contentProvider == null) {
			throw new IllegalArgumentException(
				"set this after initializing content provider");
		}

		this.tableViewer.setCheckStateProvider(new CheckStateProvider());
		this.tableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object el = event.getElement();
				if (event.getChecked()) {
					// No grey nodes in here
					if (klass.isInstance(el)) {
						if (!checkedElements.contains(el)) {
							checkedElements.add((Element) el);
						}
					}
				} else {
					// unchecking
					if (klass.isInstance(el)) {
						checkedElements.remove(el);
						// Both sets drop the row so the rebuild below cannot re-check it.
						checkedObjects.remove(el);
					}
				}
				updateCheckState();
			}
		});
	}

	/**
	 * Returns the live set, so callers see later changes and their edits change the helper's
	 * state.
	 */
	public Collection<Element> getCheckedElements() {
		return checkedElements;
	}

	public void updateCheckState() {

		checkedObjects.clear();
		Set<Object> toUncheck = new HashSet<>();
		
		Object[] tableChecked = tableViewer.getCheckedElements();

		// Objects in checkedObjects that are not in checkedElements, such as non-class rows added
		// by selectAll, are dropped here.
		for (Object obj : checkedElements) {
			checkedObjects.add(obj);
			if (!ArrayUtils.contains(tableChecked, obj)) {
				continue;
			}
			toUncheck.add(obj);
		}
		toUncheck.removeAll(checkedObjects);

		tableViewer.setCheckedElements(checkedObjects.toArray());
	}

	public void removeFilteredElements() {
		ViewerFilter[] filters = tableViewer.getFilters();

		boolean changed = false;
		// Loops over an array copy so removing from checkedObjects inside the loop does not break
		// iteration.
		for (Object el : checkedObjects.toArray()) {
			for (ViewerFilter filter : filters) {
				if (!filter.select(tableViewer, tableViewer.getInput(), el)) {
					checkedElements.remove(el);
					checkedObjects.remove(el);
					changed = true;
					break;
				}
			}
		}
		if (changed) {
			// Skips the table refresh once the control is disposed.
			if (tableViewer != null && !tableViewer.getControl().isDisposed()) {
				updateCheckState();
			}
		}
	}

	public void selectAll() {
		ViewerFilter[] filters = tableViewer.getFilters();
		Object input = tableViewer.getInput();
		for (Object el : contentProvider.getElements(input)) {
			selectOrUnselect(input, el, filters, true);
		}
		updateCheckState();
	}

	public void selectNone() {
		ViewerFilter[] filters = tableViewer.getFilters();
		Object input = tableViewer.getInput();
		for (Object el : contentProvider.getElements(input)) {
			selectOrUnselect(input, el, filters, false);
		}
		updateCheckState();
	}

	private void selectOrUnselect(Object parent, Object el, ViewerFilter[] filters, boolean select) 
	{

		// A row hidden by any filter is removed from both sets even when selecting, so selectAll
		// also clears checks on hidden rows.
		for (ViewerFilter filt : filters) {
			if (!filt.select(tableViewer, parent, el)) {
				checkedObjects.remove(el);
				checkedElements.remove(el);
				return;
			}
		}

		if (select) {
			checkedObjects.add(el);
			if (klass.isInstance(el)) {
				checkedElements.add((Element) el);
			}
		} else {
			checkedObjects.remove(el);
			checkedElements.remove(el);
		}
	}

	/**
	 * Uses the same filter test, so a hidden row in the array ends up unchecked.
	 */
	public void select(Object[] array) {

		ViewerFilter[] filters = tableViewer.getFilters();
		Object input = tableViewer.getInput();
		for (Object el : array) {
			selectOrUnselect(input, el, filters, true);
		}
		updateCheckState();
	}
}
