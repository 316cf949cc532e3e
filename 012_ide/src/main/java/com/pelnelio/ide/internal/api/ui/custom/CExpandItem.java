package com.pelnelio.ide.internal.api.ui.custom;

import java.util.Collections;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * One item of a CExpandBar: a header with text and an expand indicator, and a control shown below
 * it while the item is expanded, at the item's height.
 * <p>
 * The header is drawn from the attributes (missing keys take the default):
 * <ul>
 * <li>COLOR_TITLE_FOREGROUND (Color): text, indicator and border; default list foreground</li>
 * <li>COLOR_TITLE_BACKGROUND_FILL (Color): header fill; default widget background</li>
 * <li>ALPHA_TITLE_BACKGROUND_FILL, ALPHA_TITLE_BORDER (Integer 0-255): fill and border
 * alphas; default 255</li>
 * <li>FLAG_INDICATOR_RIGHT (Boolean): indicator at the right end instead of the left</li>
 * <li>FLAG_OPAQUE (Boolean): fill the header fully, ignoring the fill alpha</li>
 * </ul>
 */
public class CExpandItem extends Item {

	private CExpandBar parent;
	private Control control;
	private boolean expanded;
	private int height;
	private Map<String, Object> attributes = Collections.emptyMap();
	/** Top of the header, set by the bar's layout. */
	int y;

	public CExpandItem(CExpandBar parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.addItem(this);
	}

	@Override
	protected void checkSubclass() {
	}

	public CExpandBar getParent() {
		return parent;
	}

	public void setAttributes(Map<String, Object> attributes) {
		checkWidget();
		this.attributes = attributes != null ? attributes : Collections.<String, Object> emptyMap();
		parent.redraw();
	}

	public void setControl(Control control) {
		checkWidget();
		this.control = control;
		parent.layoutItems();
	}

	public Control getControl() {
		checkWidget();
		return control;
	}

	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		parent.layoutItems();
	}

	public boolean getExpanded() {
		checkWidget();
		return expanded;
	}

	/**
	 * Height of the control area in pixels.
	 */
	public void setHeight(int height) {
		checkWidget();
		this.height = Math.max(0, height);
		parent.layoutItems();
	}

	public int getHeight() {
		checkWidget();
		return height;
	}

	@Override
	public void setText(String string) {
		super.setText(string);
		parent.redraw();
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		super.dispose();
		parent.removeItem(this);
	}

	void paintHeader(GC gc, int x, int y, int width, int height) {
		Color foreground = getColor("COLOR_TITLE_FOREGROUND", //$NON-NLS-1$
				parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		Color fill = getColor("COLOR_TITLE_BACKGROUND_FILL", parent.getBackground()); //$NON-NLS-1$
		boolean opaque = Boolean.TRUE.equals(attributes.get("FLAG_OPAQUE")); //$NON-NLS-1$
		boolean indicatorRight = Boolean.TRUE.equals(attributes.get("FLAG_INDICATOR_RIGHT")); //$NON-NLS-1$

		gc.setBackground(fill);
		gc.setAlpha(opaque ? 255 : getAlpha("ALPHA_TITLE_BACKGROUND_FILL")); //$NON-NLS-1$
		gc.fillRectangle(x, y, width, height);
		gc.setForeground(foreground);
		gc.setAlpha(getAlpha("ALPHA_TITLE_BORDER")); //$NON-NLS-1$
		gc.drawRectangle(x, y, width - 1, height - 1);
		gc.setAlpha(255);

		// The indicator is a small triangle: pointing right when collapsed, down when expanded.
		int size = Math.max(4, height / 3);
		int ix = indicatorRight ? x + width - size - 6 : x + 6;
		int iy = y + (height - size) / 2;
		gc.setBackground(foreground);
		if (expanded) {
			gc.fillPolygon(new int[] { ix, iy, ix + size, iy, ix + size / 2, iy + size });
		} else {
			gc.fillPolygon(new int[] { ix, iy, ix + size, iy + size / 2, ix, iy + size });
		}

		String text = getText();
		Point extent = gc.textExtent(text);
		int tx = indicatorRight ? x + 6 : x + size + 12;
		gc.drawText(text, tx, y + (height - extent.y) / 2, true);
	}

	private Color getColor(String key, Color defaultColor) {
		Object value = attributes.get(key);
		return value instanceof Color ? (Color) value : defaultColor;
	}

	private int getAlpha(String key) {
		Object value = attributes.get(key);
		return value instanceof Integer ? Math.max(0, Math.min(255, (Integer) value)) : 255;
	}
}
