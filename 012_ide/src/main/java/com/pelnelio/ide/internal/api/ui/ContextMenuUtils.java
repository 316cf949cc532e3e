package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Context menus whose items are rebuilt by providers each time the menu is asked for.
 */
public class ContextMenuUtils {

	private ContextMenuUtils() {
	}

	/**
	 * Gives the control a pop-up menu. On each request the menu is emptied and the providers add
	 * their items, in order, for the selected element; when none adds an item, no menu opens.
	 */
	public static void addContextMenu(final Control control, final IContextMenuProvider... providers) {
		final Menu menu = new Menu(control);
		control.setMenu(menu);
		control.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}

				Object target = null;
				Object parent = null;
				if (control instanceof Tree) {
					TreeItem[] selection = ((Tree) control).getSelection();
					if (selection.length > 0) {
						target = selection[0].getData();
						TreeItem parentItem = selection[0].getParentItem();
						parent = parentItem != null ? parentItem.getData() : null;
					}
				} else if (control instanceof Table) {
					TableItem[] selection = ((Table) control).getSelection();
					if (selection.length > 0) {
						target = selection[0].getData();
					}
				}

				for (IContextMenuProvider provider : providers) {
					provider.addToMenu(menu, target, parent);
				}
				event.doit = menu.getItemCount() > 0;
			}
		});
	}
}
