/*
 * A composite holding a flat toolbar with one checkable info icon; pressing it opens an InfoWindow
 * that shows the stored text at the configured initial size, anchored to the tool item. A press
 * first closes the window this button last opened, and the field then keeps only the new one.
 * Disabling swaps in a greyscale copy of the icon. The hand cursor and the grey image are released
 * when the toolbar is disposed.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.InfoWindow;
import com.pelnelio.ide.internal.ui.Activator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class InfoWindowButton extends Composite {

  protected ToolItem infoButton;
  private InfoWindow infoWindow;
  private String text = ""; //$NON-NLS-1$
  private Point initialSize = new Point(400, 300);
  private Image imageEnabled = Activator.getImage("icons/info.png"); //$NON-NLS-1$
  /**
   * The greyscale copy is built from the enabled icon and disposed with the toolbar; the enabled
   * icon comes from Activator and is not disposed here.
   */
  private Image imageDisabled = ImageUtils.convertToGreyscale(null, imageEnabled);
  private ToolBar toolBar;

  public InfoWindowButton(Composite parent, int style) {
    super(parent, style);

    GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(this);

    toolBar = new ToolBar(this, SWT.FLAT | SWT.NO_FOCUS);
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(toolBar);
    // The cursor is a native resource created for each instance, so the dispose listener below
    // frees it.
    final Cursor cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
    toolBar.setCursor(cursor);

    toolBar.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        cursor.dispose();
        imageDisabled.dispose();
      }
    });

    infoButton = new ToolItem(toolBar, SWT.CHECK);
    infoButton.setImage(imageEnabled);
    infoButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        if (infoWindow != null) {
          infoWindow.close();
          infoWindow = null;
        }

        // getNewInfoWindow also closes any current window; the text is read at click time, so
        // setText changes apply on the next press.
        infoWindow = getNewInfoWindow();
        infoWindow.setText(text);
        infoWindow.open();
      }
    });
  }

  public Point getImageSize() {
    Rectangle bounds = imageEnabled.getBounds();
    return new Point(bounds.width, bounds.height);
  }

  public void setText(String string) {
    this.text = string;
  }

  public String getText() {
    return text;
  }

  @Override
  public void setToolTipText(String string) {
    super.setToolTipText(string);
    infoButton.setToolTipText(string);
  }

  public void setInitialWindowSize(Point size) {
    // Takes effect only for windows created after the call, since getNewInfoWindow reads it.
    initialSize = size;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Only the item's image changes here; the item itself is not disabled, only the composite
    // through super.
    infoButton.setImage(enabled ? imageEnabled : imageDisabled);
  }

  /**
   * Subclasses can override this to supply another window; the base version closes the current one
   * and builds a new one tied to infoButton and the shell.
   */
  protected InfoWindow getNewInfoWindow() {
    if (infoWindow != null) {
      infoWindow.close();
      infoWindow = null;
    }

    return new InfoWindow(infoButton, getShell(), initialSize);
  }

  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    // The toolbar gets the same colour so it does not show a different background inside the
    // composite.
    toolBar.setBackground(color);
  }
}
