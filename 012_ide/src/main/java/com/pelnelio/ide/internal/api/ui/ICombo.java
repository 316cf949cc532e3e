/*
 * Declares the combo operations FlexiComboViewer relies on. These are list editing, a single
 * selection index, table-style access to items and columns, and access to the control and its text
 * field for styling.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Simplified SWT combo services for platform independent support.
 */
public interface ICombo {
    public Control getControl();
    public Text getTextControl();
    
    public void clearSelection();
    public void deselectAll();
    public void select(int selectionIndex);
    
    public void remove(int index);
    public void removeAll();
    
    public void setItems(String[] items);
    public int getItemCount();
    
    public int getSelectionIndex();
    public void setItem(int index, String string);
    public void add(String string, int index);
    /**
     * Creates the widget for a new row at index. FlexiComboViewer casts the result to TableItem
     * when it builds a row.
     */
    public Widget createItem(int style, int index);
    public int getIndexOf(Item item);
    public void setItemCount(int size);

    public Item getItem(int index);
    public Item[] getItems();
    
    public Item getItemAt(Point point);
    public Widget getColumn(int index);
    public int getColumnCount();
    public void clearAll();
}
