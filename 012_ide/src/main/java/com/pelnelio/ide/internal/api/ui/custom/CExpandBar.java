package com.pelnelio.ide.internal.api.ui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A vertical stack of CExpandItems, like SWT's ExpandBar, but drawing the item headers itself so
 * their colors, alphas and indicator side can be set per item (see CExpandItem attributes). A
 * click on a header expands or collapses the item; with SWT.V_SCROLL the content scrolls.
 */
public class CExpandBar extends Composite {

	private List<CExpandItem> items = new ArrayList<CExpandItem>();
	private int spacing = 4;
	private int scrollY;

	public CExpandBar(Composite parent, int style) {
		super(parent, style);
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					paintHeaders(event.gc);
					break;
				case SWT.Resize:
					layoutItems();
					break;
				case SWT.MouseUp:
					CExpandItem item = getItemAtHeader(event.y);
					if (item != null && event.button == 1) {
						item.setExpanded(!item.getExpanded());
					}
					break;
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.Resize, listener);
		addListener(SWT.MouseUp, listener);

		final ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					scrollY = bar.getSelection();
					layoutItems();
				}
			});
		}
	}

	public CExpandItem[] getItems() {
		checkWidget();
		return items.toArray(new CExpandItem[items.size()]);
	}

	public int getItemCount() {
		checkWidget();
		return items.size();
	}

	/**
	 * Space in pixels around and between the items.
	 */
	public void setSpacing(int spacing) {
		checkWidget();
		this.spacing = spacing;
		layoutItems();
	}

	void addItem(CExpandItem item) {
		items.add(item);
		layoutItems();
	}

	void removeItem(CExpandItem item) {
		items.remove(item);
		if (!isDisposed()) {
			layoutItems();
		}
	}

	int getHeaderHeight() {
		GC gc = new GC(this);
		try {
			return gc.getFontMetrics().getHeight() + 8;
		} finally {
			gc.dispose();
		}
	}

	private CExpandItem getItemAtHeader(int y) {
		int headerHeight = getHeaderHeight();
		for (CExpandItem item : items) {
			if (y >= item.y && y < item.y + headerHeight) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Places the headers and the controls of expanded items from the top, minus the scrolled
	 * amount, and sizes the scroll bar to the whole content.
	 */
	void layoutItems() {
		if (isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		int headerHeight = getHeaderHeight();
		int width = Math.max(0, area.width - 2 * spacing);
		int y = spacing - scrollY;
		for (CExpandItem item : items) {
			item.y = y;
			y += headerHeight;
			Control control = item.getControl();
			if (control != null && !control.isDisposed()) {
				if (item.getExpanded()) {
					control.setBounds(spacing, y, width, item.getHeight());
					control.setVisible(true);
					y += item.getHeight();
				} else {
					control.setVisible(false);
				}
			}
			y += spacing;
		}

		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int contentHeight = y + scrollY;
			bar.setMaximum(Math.max(1, contentHeight));
			bar.setThumb(Math.max(1, Math.min(contentHeight, area.height)));
			// Content that has shrunk is scrolled back so its end meets the bottom, or to the top if it fits.
			int maxScroll = Math.max(0, contentHeight - area.height);
			if (scrollY > maxScroll) {
				scrollY = maxScroll;
				bar.setSelection(maxScroll);
				layoutItems();
				return;
			}
		}
		redraw();
	}

	private void paintHeaders(GC gc) {
		Rectangle area = getClientArea();
		int headerHeight = getHeaderHeight();
		for (CExpandItem item : items) {
			item.paintHeader(gc, spacing, item.y, Math.max(0, area.width - 2 * spacing), headerHeight);
		}
	}

	@Override
	public void dispose() {
		for (CExpandItem item : getItems()) {
			item.dispose();
		}
		super.dispose();
	}
}
