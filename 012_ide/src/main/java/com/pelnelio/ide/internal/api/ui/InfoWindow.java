/*
 * A popup tool window, resizable, that shows its text in an InfoComposite and opens just below the
 * parent of the button or tool item that launched it. setText only stores the text, and
 * createContents reads it once through getNewInfoComposite, so the text must be set before the
 * window is opened. The window closes when it loses focus after first gaining it. On disposal it
 * clears the launching control's selection.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Window that displays rich text information. If a browser can't be created, it
 * displays plain text.
 */
public class InfoWindow extends Window {
	String windowText;
	Point size;
	/**
	 * Expected to be a Button or ToolItem; getInitialLocation casts anything that is not a
	 * ToolItem to Control.
	 */
	Object infoButton;

	/**
	 * Constructor
	 * 
	 * @param infoButton
	 *            - the button or tool item that is displaying the window.
	 */
	public InfoWindow(Object infoButton, Shell parentShell, Point size) {
		super(parentShell);
		windowText = "";

		this.size = size;
		this.infoButton = infoButton;
	}

	@Override
	protected int getShellStyle() {
		return SWT.TOOL | SWT.RESIZE;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Control parent = (infoButton instanceof ToolItem) ? ((ToolItem) infoButton).getParent() : ((Control) infoButton)
				.getParent();

		// The parent's location is relative to its own parent, so the grandparent maps it to
		// display coordinates; adding the parent's height puts the window below it, e.g. (100,
		// 200) with height 24 gives (100, 224).
		Point loc = parent.getParent().toDisplay(parent.getLocation());
		return new Point(loc.x, loc.y + parent.getSize().y);
	}

	@Override
	protected Point getInitialSize() {
		return size;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);

		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		InfoComposite displayText = getNewInfoComposite(composite, SWT.NONE, true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(displayText);

		getShell().addShellListener(new ShellAdapter() {
			// Deactivation events before the first activation are ignored so the window is not
			// closed while it opens.
			private boolean wasActivated;

			@Override
			public void shellDeactivated(ShellEvent e) {
				if (wasActivated) {
					close();
				}
			}

			@Override
			public void shellActivated(ShellEvent e) {
				wasActivated = true;
			}
		});

		getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (infoButton instanceof Button) {
					((Button) infoButton).setSelection(false);
				} else if (infoButton instanceof ToolItem) {
					((ToolItem) infoButton).setSelection(false);
				}
			}
		});

		return composite;
	}

	/**
	 * Set the text - may contain HTML
	 */
	public void setText(String string) {
		windowText = string;
	}

	/**
	 * Get a new InfoComposite that this window is holding.
	 */
	protected InfoComposite getNewInfoComposite(Composite parent, int style, boolean showFullHTML) {
		InfoComposite info = new InfoComposite(parent, style, showFullHTML);
		// Null becomes empty because InfoComposite.getHTML calls isEmpty on its string.
		info.setText(windowText == null ? "" : windowText);
		return info;
	}
}
