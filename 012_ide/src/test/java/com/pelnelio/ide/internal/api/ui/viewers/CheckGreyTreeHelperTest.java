/*
 * Drives CheckGreyTreeHelper on a CheckboxTreeViewer over the fixed tree A(a1, a2), B(b1) under
 * both strategies, then reads back the checked and grayed element sets. setUp fills the viewer
 * from KIDS and expands everything, so each item exists before click looks it up. Each test then
 * attaches a helper to the viewer. click imitates a check-box click by setting the item's state
 * and sending the Selection event SWT would send. It then drains the event queue, because
 * assertions should see only the state after queued work has run.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNotNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Check and grey state of a tree A(a1, a2), B(b1) as the user checks nodes (needs an X display;
 * skipped without one).
 */
public class CheckGreyTreeHelperTest {

	/**
	 * Children by parent; an element not in this map is a leaf to both getChildren and
	 * hasChildren.
	 */
	private static final Map<String, String[]> KIDS = Map.of("A", new String[] { "a1", "a2" }, "B",
			new String[] { "b1" });

	private Display display;
	private Shell shell;
	private CheckboxTreeViewer viewer;

	@Before
	public void setUp() {
		try {
			display = Display.getDefault();
		} catch (SWTError e) {
			// no display to run on
		}
		assumeNotNull(display);
		shell = new Shell(display);
		viewer = new CheckboxTreeViewer(shell, SWT.CHECK);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override public Object[] getElements(Object input) { return new Object[] { "A", "B" }; }
			@Override public Object[] getChildren(Object el) { return KIDS.getOrDefault(el, new String[0]); }
			// The parent comes from the element itself: a two-character id such as "a2" maps to
			// its first letter upper-cased, "A". "A", "B" and ids of any other length have no
			// parent.
			@Override public Object getParent(Object el) { return el.toString().length() == 2 ? el.toString().substring(0, 1).toUpperCase() : null; }
			@Override public boolean hasChildren(Object el) { return KIDS.containsKey(el); }
			@Override public void inputChanged(Viewer v, Object o, Object n) { }
			@Override public void dispose() { }
		});
		viewer.setInput("root");
		// Expanding creates the TreeItems for a1, a2 and b1, so click can find their items.
		viewer.expandAll();
	}

	@After
	public void tearDown() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/** As a click on the item's check box does. */
	private void click(String element, boolean checked) {
		TreeItem item = (TreeItem) viewer.testFindItem(element);
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		// detail = SWT.CHECK marks the event as a check-box toggle rather than a plain selection.
		// setChecked has already given the item the state a real click would.
		event.detail = SWT.CHECK;
		viewer.getTree().notifyListeners(SWT.Selection, event);
		// readAndDispatch returns false once nothing is left to dispatch, so the loop runs every
		// queued runnable, including any the helper posted while handling the event.
		while (display.readAndDispatch()) {
			// run the queued update
		}
	}

	private Set<Object> checked() {
		return new HashSet<Object>(Arrays.asList(viewer.getCheckedElements()));
	}

	private Set<Object> grey() {
		return new HashSet<Object>(Arrays.asList(viewer.getGrayedElements()));
	}

	@Test
	public void checkingAGroupChecksItsChildrenAndUncheckingOneGreysIt() {
		// Checking A should check both children with no grey. Unchecking a2 leaves A checked but
		// grey, since only one of its two children is still checked.
		new CheckGreyTreeHelper<String>(viewer, String.class, CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		click("A", true);
		assertEquals(Set.of("A", "a1", "a2"), checked());
		assertEquals(Set.of(), grey());

		click("a2", false);
		assertEquals(Set.of("A", "a1"), checked());
		assertEquals(Set.of("A"), grey());
	}

	@Test
	public void childrenHiddenByAFilterAreNotChecked() {
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parent, Object el) {
				return !"a2".equals(el);
			}
		});
		// The filter hides a2, so checking A should reach only a1; the helper's own
		// getCheckedElements is asserted here, not the viewer's.
		CheckGreyTreeHelper<String> helper = new CheckGreyTreeHelper<String>(viewer, String.class,
				CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		click("A", true);
		assertEquals(Set.of("A", "a1"), new HashSet<Object>(helper.getCheckedElements()));
	}

	@Test
	public void checkingALeafGreysItsPath() {
		new CheckGreyTreeHelper<String>(viewer, String.class, CheckGreyTreeHelper.Strategy.USE_GREY_PATH_FINDERS);
		// With USE_GREY_PATH_FINDERS, checking the leaf b1 checks its ancestor B and greys it,
		// even though b1 is B's only child.
		click("b1", true);
		assertEquals(Set.of("B", "b1"), checked());
		assertEquals(Set.of("B"), grey());
	}
}
