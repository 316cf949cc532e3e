package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * The row of a FlexiComboViewer: wraps one TableItem of the combo's drop-down list. The viewer
 * reuses one row and retargets it with setItem.
 */
public class FlexiComboViewerRow extends ViewerRow {

	private TableItem item;

	public FlexiComboViewerRow(TableItem item) {
		this.item = item;
	}

	void setItem(TableItem item) {
		this.item = item;
	}

	@Override
	public Rectangle getBounds(int columnIndex) {
		return item.getBounds(columnIndex);
	}

	@Override
	public Rectangle getBounds() {
		return item.getBounds();
	}

	@Override
	public Widget getItem() {
		return item;
	}

	@Override
	public int getColumnCount() {
		return item.getParent().getColumnCount();
	}

	@Override
	public Image getImage(int columnIndex) {
		return item.getImage(columnIndex);
	}

	@Override
	public void setImage(int columnIndex, Image image) {
		// Setting the same image again would make the item redraw for nothing.
		if (item.getImage(columnIndex) != image) {
			item.setImage(columnIndex, image);
		}
	}

	@Override
	public String getText(int columnIndex) {
		return item.getText(columnIndex);
	}

	@Override
	public void setText(int columnIndex, String text) {
		item.setText(columnIndex, text == null ? "" : text); //$NON-NLS-1$
	}

	@Override
	public Color getBackground(int columnIndex) {
		return item.getBackground(columnIndex);
	}

	@Override
	public void setBackground(int columnIndex, Color color) {
		item.setBackground(columnIndex, color);
	}

	@Override
	public Color getForeground(int columnIndex) {
		return item.getForeground(columnIndex);
	}

	@Override
	public void setForeground(int columnIndex, Color color) {
		item.setForeground(columnIndex, color);
	}

	@Override
	public Font getFont(int columnIndex) {
		return item.getFont(columnIndex);
	}

	@Override
	public void setFont(int columnIndex, Font font) {
		item.setFont(columnIndex, font);
	}

	@Override
	public Control getControl() {
		return item.getParent();
	}

	/**
	 * The list is flat: the neighbour is the item just above or below, or null at either end.
	 * Items are not reordered, so sameLevel makes no difference.
	 */
	@Override
	public ViewerRow getNeighbor(int direction, boolean sameLevel) {
		int index = item.getParent().indexOf(item) + (direction == ABOVE ? -1 : 1);
		if (index < 0 || index >= item.getParent().getItemCount()) {
			return null;
		}
		return new FlexiComboViewerRow(item.getParent().getItem(index));
	}

	@Override
	public TreePath getTreePath() {
		return new TreePath(new Object[] { item.getData() });
	}

	@Override
	public Object clone() {
		return new FlexiComboViewerRow(item);
	}

	@Override
	public Object getElement() {
		return item.getData();
	}
}
