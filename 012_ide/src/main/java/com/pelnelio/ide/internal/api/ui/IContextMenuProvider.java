package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.widgets.Menu;

/**
 * Contributes items to a context menu built by ContextMenuUtils each time it opens.
 */
public interface IContextMenuProvider {

	/**
	 * @param menu the emptied menu to add items to
	 * @param target the element under the menu: the data of the first selected tree or table
	 *        item, or null when nothing is selected
	 * @param parent the data of the target's parent tree item, or null at the top level and in
	 *        tables
	 */
	public void addToMenu(Menu menu, Object target, Object parent);

}
