/*
 * A split button: a fixed-width push button plus an arrow button that drops a menu of radio items
 * just below the composite. Clicks on the main button go to listeners added through
 * addButtonSelectionListener. Choosing a menu item makes it the single checked item, then calls
 * each listener registered on the menu for SWT.Selection with an Event carrying the new index.
 * Selection can also be set by index or by item ID, and both setters clear every item first.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.ui.Activator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuButton extends Composite {

  private Button button;
  private Button arrowButton;
  private Menu menu;

  /**
   * Shared by all instances, loaded from Activator and never disposed here.
   */
  private static final Image ARROW_ICON = Activator.getImage("icons/button_menu.gif");

  public MenuButton(Composite parent, int style, int buttonWidth) {

    super(parent, style);

    createControls(this, buttonWidth);

  }

  private void createControls(final Composite composite, int buttonWidth) {
    // Two columns with no margins or spacing keep the arrow flush against the main button.
    GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(composite);
    GridDataFactory.swtDefaults().applyTo(composite);

    // The button
    button = new Button(composite, SWT.PUSH);
    // buttonWidth is only a width hint; the height stays at its default.
    GridDataFactory.swtDefaults().hint(buttonWidth, SWT.DEFAULT).applyTo(button);

    // The button's arrow
    arrowButton = new Button(composite, SWT.PUSH);
    GridDataFactory.swtDefaults().applyTo(arrowButton);
    arrowButton.setImage(ARROW_ICON);

    // The menu opens on mouse down and also on selection, which covers keyboard activation as well
    // as clicks.
    arrowButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        openMenu(composite);
      }
    });

    arrowButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        openMenu(composite);
      }
    });

    // Popup menu owned by the composite; its items are added later through addMenuItem.
    menu = new Menu(composite);

    composite.pack();
  }

  public void addMenuItem(String label, int id) {
    final MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
    menuItem.setText(label);
    // The caller's ID is read back by getSelectedMenuItemId and matched in setSelectedMenuItemID.
    menuItem.setID(id);

    menuItem.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Radio items also fire for the item being unchecked; returning here keeps listeners from
        // being called twice for one choice.
        if (!menuItem.getSelection()) {
          return;
        }
        clearMenuSelection();
        menuItem.setSelection(true);

        // The menu's SWT.Selection listeners, added through addMenuSelectionListener, are called
        // directly, each with a new Event in which only index is set; choosing the third item
        // passes index 2.
        for (Listener listener : menu.getListeners(SWT.Selection)) {
          Event event = new Event();
          event.index = getSelectedMenuIndex();
          listener.handleEvent(event);
        }

      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

  }

  /**
   * Returns the first checked item, or null when none is checked, as on a fresh menu.
   */
  public MenuItem getSelectedMenuItem() {
    for (MenuItem menuItem : menu.getItems()) {
      if (menuItem.getSelection()) {
        return menuItem;
      }
    }

    return null;
  }

  public int getSelectedMenuItemId() {
    MenuItem selectedItem = getSelectedMenuItem();
    // If no item is checked, getSelectedMenuItem returns null and this call throws
    // NullPointerException.
    return selectedItem.getID();
  }

  public int getSelectedMenuIndex() {
    for (int ii = 0; ii < menu.getItemCount(); ii++) {
      MenuItem menuItem = menu.getItem(ii);
      if (menuItem.getSelection()) {
        return ii;
      }
    }

    // Falls back to 0 when nothing is checked, the same value as when the first item is checked.
    return 0;
  }

  public void setSelectedMenuItem(int index) throws IllegalArgumentException {
    // The index is zero-based, so with three items 0 to 2 are valid; 3 gives 3 + 1 > 3 and reports
    // an error.
    if (index + 1 > menu.getItemCount()) {
      Activator.reporter.logAndShowError(null, new IllegalArgumentException("Invalid menu index"));
    }
    clearMenuSelection();
    menu.getItems()[index].setSelection(true);
  }

  public void setSelectedMenuItemID(int id) throws IllegalArgumentException {

    // Selection is cleared before the search, so an unknown ID leaves no item checked once the
    // error is reported.
    clearMenuSelection();

    boolean found = false;
    for (MenuItem menuItem : menu.getItems()) {
      if (menuItem.getID() == id) {
        menuItem.setSelection(true);
        found = true;
      }
    }

    if (!found) {
      Activator.reporter.logAndShowError(null, new IllegalArgumentException("Invalid menu item ID"));
    }
  }

  public void setText(String text) {
    button.setText(text);
  }

  private void clearMenuSelection() {
    for (MenuItem menuItem : menu.getItems()) {
      menuItem.setSelection(false);
    }
  }

  /**
   * The composite's location is relative to its parent, so the point is moved down by the
   * composite's height and then converted through the parent to display coordinates; location (10,
   * 20) with height 25 becomes (10, 45) before conversion.
   */
  private void openMenu(Composite composite) {
    Point p = composite.getLocation();
    p.y += composite.getSize().y;
    p = composite.getParent().toDisplay(p);

    menu.setLocation(p);
    menu.setVisible(true);
  }

  /**
   * These listeners are called from the item handler in addMenuItem with the new selected index.
   */
  public void addMenuSelectionListener(Listener l) {
    menu.addListener(SWT.Selection, l);
  }

  public void addMenuListener(MenuListener l) {
    menu.addMenuListener(l);
  }

  public void addButtonSelectionListener(SelectionListener l) {
    button.addSelectionListener(l);
  }

  public void removeButtonSelectionListener(SelectionListener l) {
    button.removeSelectionListener(l);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The child buttons are enabled and disabled explicitly as well as the composite.
    button.setEnabled(enabled);
    arrowButton.setEnabled(enabled);
  }

  public void setButtonToolTipText(String string) {
    button.setToolTipText(string);
  }

  public void setArrowButtonToolTipText(String string) {
    arrowButton.setToolTipText(string);
  }

}
