package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LayoutUtils {
	private LayoutUtils() {
	}

	/**
	 * Create a GridDataFactory that will fill and grab the space but indent
	 * horizontally by 2 characters.
	 * 
	 * @param fontOwner
	 *            - control whose font will be used to determine how far to
	 *            indent.
	 */
	public static GridDataFactory createIndented(Control fontOwner) {
		// The indent is two approximate character widths in fontOwner's font.
		return GridDataFactory.fillDefaults().grab(true, true).indent(FontUtils.getApproxWidth(fontOwner, 2), 0);
	}

	/**
	 * Add a label whose height is the given fraction of the row height.
	 */
	public static Control addSpacer(Composite parent, double rowPercentage) {
		Label spacer = new Label(parent, SWT.NONE);
		// Setting both the minimum and the hint keeps the height fixed; the product is truncated.
		// Example: row height 20 and 0.5 give 10 px.
		GridDataFactory.fillDefaults().minSize(SWT.DEFAULT, (int) (FontUtils.getRowHeight(parent) * rowPercentage))
				.hint(SWT.DEFAULT, (int) (FontUtils.getRowHeight(parent) * rowPercentage)).applyTo(spacer);
		return spacer;
	}

	/**
	 * Sets visibility and inclusion at the same time.
	 */
	public static void setVisibleAndIncluded(Control control, boolean visible) {
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}
}
