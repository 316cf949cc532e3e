package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a small "clear" button: the workbench's clear icon on a label that is highlighted while
 * the mouse is over it and runs an action when clicked.
 */
public class ClearButtonCreator {

	private ClearButtonCreator() {
	}

	/**
	 * @param parent the parent of the button
	 * @param clearAction run on a left click released over the button
	 * @return the button control
	 */
	public static Control createClearButton(Composite parent, final Runnable clearAction) {
		final Label button = new Label(parent, SWT.NONE);
		button.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_CLEAR));
		button.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseEnter:
					button.setBackground(button.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
					break;
				case SWT.MouseExit:
					button.setBackground(null);
					break;
				case SWT.MouseUp:
					if (event.button == 1 && event.x >= 0 && event.y >= 0 && event.x < button.getSize().x
							&& event.y < button.getSize().y) {
						clearAction.run();
					}
					break;
				}
			}
		};
		button.addListener(SWT.MouseEnter, listener);
		button.addListener(SWT.MouseExit, listener);
		button.addListener(SWT.MouseUp, listener);
		return button;
	}
}
