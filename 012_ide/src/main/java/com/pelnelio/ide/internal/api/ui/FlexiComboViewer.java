/*
 * Adapts an ICombo to the JFace table viewer contract, so content and label providers can drive a
 * combo. The list and do hooks forward to the ICombo, which supplies items, columns and a single
 * selection index. A selection made through the combo's Selection event or through setSelection
 * goes to doSetSelectedItem. That method also styles the combo's text control with the label
 * provider's font and colors. Rows come from one cached FlexiComboViewerRow that is re-pointed at
 * each requested item.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Exposes combos as viewers, so label providers supplying fonts and colors can be
 * applied to the combo's text of the selected item.
 */
public class FlexiComboViewer extends AbstractTableViewer {
    
    /**
     * The wrapped combo. Every item, column and selection call is forwarded to it.
     */
    private ICombo combo;
    
    /**
     * One row object is reused for every item, so a returned row is valid only until the next
     * getViewerRowFromItem call.
     */
    private FlexiComboViewerRow cachedRow;
    
    /**
     * Creates a combo viewer on top of the given combo.
     * 
     * @param combo - supports platform compliant combo services.
     */
    public FlexiComboViewer(ICombo combo) {
        this.combo = combo;
        // hookControl ties the viewer to the combo's control, including its disposal.
        hookControl(combo.getControl());
        
        combo.getControl().addListener(SWT.Selection, new Listener() {
            @Override public void handleEvent(Event event) {
                // User selections re-apply the label provider's font and colors for the newly
                // selected item.
                doSetSelectedItem(doGetItem(FlexiComboViewer.this.combo.getSelectionIndex()));
            }
        });
    }

    protected void listAdd(String string, int index) {
        this.combo.add(string, index);
    }

    protected void listSetItem(int index, String string) {
        this.combo.setItem(index, string);
    }

    protected int[] listGetSelectionIndices() {
        // Always returns a one-element array holding the combo's selection index, whatever its
        // value.
        return new int[] { this.combo.getSelectionIndex() };
    }

    protected int listGetItemCount() {
        return this.combo.getItemCount();
    }

    protected void listSetItems(String[] labels) {
        this.combo.setItems(labels);
    }

    protected void listRemoveAll() {
        this.combo.removeAll();
    }

    protected void listRemove(int index) {
        this.combo.remove(index);
    }
    
    public Control getControl() {
        return this.combo.getControl();
    }
    
    public ICombo getCombo() {
        Assert.isNotNull(this.combo);
        return this.combo;
    }

    @Override public void reveal(Object element) {
        // Combos don't have this feature
    }

    @Override protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
        Widget item = this.combo.createItem(style, rowIndex);
        return getViewerRowFromItem(item);
    }

    @Override protected int doIndexOf(Item item) {
        return this.combo.getIndexOf(item);
    }

    @Override protected int doGetItemCount() {
        return this.combo.getItemCount();
    }

    @Override protected void doSetItemCount(int count) {
        this.combo.setItemCount(count);
    }

    @Override protected Item[] doGetItems() {
        return this.combo.getItems();
    }

    @Override protected Widget doGetColumn(int index) {
        return this.combo.getColumn(index);
    }

    @Override protected Item doGetItem(int index) {
        return this.combo.getItem(index);
    }

    @Override protected Item[] doGetSelection() {
        // Unlike doGetSelectionIndices, a negative index yields an empty array here.
        if (this.combo.getSelectionIndex() >= 0) {
            return new Item[] { this.combo.getItem(this.combo.getSelectionIndex())  };
        }
        
        return new Item[0];
    }

    @Override protected int[] doGetSelectionIndices() {
        return new int[] { this.combo.getSelectionIndex() };
    }

    @Override protected void doClearAll() {
        this.combo.clearAll();
    }

    @Override protected void doResetItem(Item item) {
        // Resetting clears the text and image but leaves the item in the combo.
        item.setText("");
        item.setImage(null);
    }

    @Override protected void doRemove(int start, int end) {
        // Removes from end down to start inclusive, highest index first, so lower indices stay
        // valid. For start 2 and end 4, indices 4, 3 and 2 are removed.
        while (end >= start) {
            this.combo.remove(end--);
        }
    }

    @Override protected void doRemoveAll() {
        this.combo.removeAll();
    }

    @Override protected void doRemove(int[] indices) {
        int offs = 0;
        for (int index : indices) {
            // Suited to ascending indices: each removal shifts later items down by one, so the
            // k-th index (counting from zero) is reduced by k. For {1, 3}, index 1 is removed,
            // then 3 - 1 = 2.
            this.combo.remove(index + (offs--));
        }
    }

    /**
     * A combo has no item scrolling to perform.
     */
    @Override protected void doShowItem(Item item) { }

    @Override protected void doDeselectAll() {
        this.combo.clearSelection();
    }

    @Override protected void doSetSelection(Item[] items) {
        // Only the first item is used. A null or empty array clears the selection.
        if (items == null || items.length == 0) {
            this.combo.deselectAll();
        } else {
            doSetSelectedItem(items[0]);
        }
    }

    private void doSetSelectedItem(Item item) {
        // The combo selects by index first, then the text control is styled from the item's data.
        this.combo.select(doIndexOf(item));
        Text text = this.combo.getTextControl();
        IBaseLabelProvider lp = getLabelProvider();
        
        if (lp instanceof IFontProvider) {
            IFontProvider fp = (IFontProvider) lp;
            Font font = fp.getFont(item.getData());
            if (font == null) {
                // A null font resets the text control to its default font.
                text.setFont(null);
            } else {
                text.setFont(font);
            }
        }
        
        if (lp instanceof IColorProvider) {
            IColorProvider cp = (IColorProvider) lp;
            Color color = cp.getForeground(item.getData());
            if (color == null) {
                // A null foreground resets the text control to its default color.
                text.setForeground(null);
            } else {
                text.setForeground(color);
            }
            color = cp.getBackground(item.getData());
            if (color == null) {
                // A null background falls back to the system list background color rather than
                // null.
                text.setBackground(this.combo.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            } else {
                text.setBackground(color);
            }
        }
    }

    @Override protected void doShowSelection() { }

    @Override protected void doSetSelection(int[] indices) {
        if (indices == null || indices.length == 0) {
            this.combo.deselectAll();
        } else {
            // Only indices[0] is applied, since the combo holds one selection.
            doSetSelectedItem(this.combo.getItem(indices[0]));
        }
    }

    @Override protected void doClear(int index) {
        Item item = this.combo.getItem(index);
        item.setText("");
        item.setImage(null);
    }

    @Override protected void doSelect(int[] indices) {
        // Selecting replaces the current selection rather than adding to it.
        doSetSelection(indices);
    }

    @Override protected ColumnViewerEditor createViewerEditor() {
        // No cell editor is provided, so the combo has no in-place editing.
        return null;
    }

    @Override protected ViewerRow getViewerRowFromItem(Widget item) {
        if (this.cachedRow == null) {
            // The item is cast to TableItem, so the combo's items must be TableItems whenever rows
            // are requested.
            this.cachedRow = new FlexiComboViewerRow((TableItem)item);
        } else {
            this.cachedRow.setItem((TableItem)item);
        }
        return this.cachedRow;
    }

    @Override protected Item getItemAt(Point point) {
        return this.combo.getItemAt(point);
    }

    @Override protected int doGetColumnCount() {
        return this.combo.getColumnCount();
    }
}
