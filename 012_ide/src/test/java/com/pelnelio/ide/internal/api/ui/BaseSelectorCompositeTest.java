/*
 * Checks BaseSelectorComposite through a small subclass whose manager is a proxy that answers
 * getAll with a, b and c. setFilter should narrow getFilteredEntities and getEntityCount. A
 * selection that the filter drops should be cleared and reported to the listeners as null. setUp
 * builds a Shell on the default Display, creates the selector and registers a listener that
 * records every entity it is told about in heard. tearDown disposes the shell, and its child
 * selector with it. Without a display, assumeNotNull makes JUnit skip each test rather than fail
 * it.
 */
package com.pelnelio.ide.internal.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeNotNull;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The selector lists the manager's entities that pass its filter, and its selection follows the
 * list (needs an X display; skipped without one).
 */
public class BaseSelectorCompositeTest {

	/**
	 * Gives the selector a concrete entity type to build proxies for; it adds nothing to
	 * IDescriptorEntity.
	 */
	interface Thing extends IDescriptorEntity<IDescriptor> {
	}

	/**
	 * Supplies only the entity label, link label and preference page id the abstract selector asks
	 * for; all list and selection behaviour tested here is inherited.
	 */
	static class ThingSelector extends BaseSelectorComposite<IDescriptor, Thing,
			IManagerListener<IDescriptor, Thing>, ISelectorListener<IDescriptor, Thing>> {
		ThingSelector(Composite parent, IManager<IDescriptor, Thing> manager) {
			super(parent, SWT.NONE, manager);
		}
		@Override protected String getEntityLabel() { return "thing"; }
		@Override protected String getManagePrefsLinkLabel() { return "Manage things"; }
		@Override protected String getPreferencePageId() { return "things"; }
	}

	private Shell shell;
	/**
	 * JUnit creates a new instance for each test, so every test starts with fresh entities and an
	 * empty heard list.
	 */
	private Thing a = thing("a"), b = thing("b"), c = thing("c");
	private ThingSelector selector;
	private List<Thing> heard = new ArrayList<Thing>();

	/**
	 * The proxy's identity is its id: equals is true for any Thing with the same id and hashCode
	 * agrees. getId, getLabel and toString all return the id, and every other method returns null.
	 */
	static Thing thing(final String id) {
		return (Thing) Proxy.newProxyInstance(Thing.class.getClassLoader(), new Class<?>[] { Thing.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					// The instanceof check is false for null and for a non-Thing argument, so
					// equals returns false instead of throwing.
					case "equals": return args[0] instanceof Thing && id.equals(((Thing) args[0]).getId());
					case "hashCode": return id.hashCode();
					case "getId": case "getLabel": case "toString": return id;
					default: return null;
					}
				});
	}

	@SuppressWarnings("unchecked")
	@Before
	public void setUp() {
		Display display = null;
		try {
			display = Display.getDefault();
		} catch (SWTError e) {
			// no display to run on
		}
		assumeNotNull(display);
		shell = new Shell(display);
		// Only getAll is answered, with a, b and c in that order, which is the order
		// filterNarrowsTheList expects back; every other manager call returns null.
		IManager<IDescriptor, Thing> manager = (IManager<IDescriptor, Thing>) Proxy.newProxyInstance(
				IManager.class.getClassLoader(), new Class<?>[] { IManager.class },
				(proxy, method, args) -> method.getName().equals("getAll") ? new Thing[] { a, b, c } : null);
		selector = new ThingSelector(shell, manager);
		// heard::add records each entity a selection change reports, null included, so
		// heard.size() counts notifications.
		selector.addListener(heard::add);
	}

	@After
	public void tearDown() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void filterNarrowsTheList() {
		assertEquals(3, selector.getEntityCount());
		// The filter keeps every entity whose id is not "b": a and c pass, so the count drops from
		// 3 to 2 and the manager's order is kept.
		selector.setFilter(thing -> !thing.getId().equals("b"));
		Thing[] listed = selector.getFilteredEntities();
		assertArrayEquals(new Thing[] { a, c }, listed);
		assertEquals(2, selector.getEntityCount());
	}

	@Test
	public void selectionFollowsTheFilter() {
		// Selecting b twice must give a single notification: the second call leaves the selection
		// unchanged and is expected to tell nobody.
		selector.setSelectedEntity(b);
		selector.setSelectedEntity(b);
		assertEquals(b, selector.getSelectedEntity());
		assertEquals(1, heard.size());

		// The filter drops b: the selection is cleared, and the listeners are told.
		selector.setFilter(thing -> !thing.getId().equals("b"));
		assertNull(selector.getSelectedEntity());
		assertEquals(2, heard.size());
		assertNull(heard.get(1));

		// An entity that is not listed can't be selected.
		selector.setSelectedEntity(a);
		// Selecting a adds a as heard[2]; asking for b, which is hidden, leaves no selection and
		// adds null, so heard ends as b, null, a, null.
		selector.setSelectedEntity(b);
		assertNull(selector.getSelectedEntity());
		assertEquals(4, heard.size());
		assertNull(heard.get(3));
	}
}
