package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.Pair;

import java.awt.MouseInfo;
import java.awt.PointerInfo;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Utility methods for SWT widgets and for looking up the active workbench shell.
 */
public class SWTUtils {

	/**
	 * Returns null when the platform is not running, the workbench is not created yet, or there is
	 * no active window. The lookup runs on the UI thread and blocks the caller until it is done.
	 */
	public static Shell getActiveShell() {
		if (!Platform.isRunning()) {
			return null;
		}

		// A one-element array lets the anonymous runnables hand a result back, since captured
		// locals must be effectively final.
		final Shell[] shell = new Shell[1];
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				final IWorkbench workbench;
				try {
					workbench = PlatformUI.getWorkbench();
				} catch (IllegalStateException ignore) {
					return;
				}

				final IWorkbenchWindow[] activeWorkbenchWindow = new IWorkbenchWindow[1];
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// An SWTException from the lookup leaves the window null, so the method
						// returns null.
						try {
							activeWorkbenchWindow[0] = workbench.getActiveWorkbenchWindow();
						} catch (SWTException ignore) {
							;
						}
					}
				});

				if (activeWorkbenchWindow[0] == null) {
					return;
				}

				shell[0] = activeWorkbenchWindow[0].getShell();
			}
		});
		return shell[0];
	}
	
	public static void runMenu(Control control, int x, int y, Menu menu) {
		runMenu(control, x, y, menu, true);
	}

	public static void runMenu(Control control, int x, int y, Menu menu, boolean wait) {
		if (control != null) {
			// x and y are relative to the control's parent. Without a control the menu keeps
			// whatever location it already has.
			Point loc = control.getParent().toDisplay(x, y);
			menu.setLocation(loc);
		}

		menu.setVisible(true);

		// Waiting pumps the event loop until the menu is hidden or disposed. It must run on the UI
		// thread and blocks the caller meanwhile.
		if (wait) {
			Shell menuShell = control != null ? control.getParent().getShell() : menu.getShell();
			Display display = menuShell.getDisplay();
			while (display.readAndDispatch()) ;
			while (!menu.isDisposed() && menu.isVisible()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		}
	}

	/**
	 * Recurses into every descendant, so nested children get the same enabled state as the control
	 * itself.
	 */
	public static void setEnabledFull(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control kid : ((Composite) control).getChildren()) {
				setEnabledFull(kid, enabled);
			}
		}
	}

	/**
	 * Shows a tooltip shortly after a popup menu item is armed.
	 *
	 * @param menuItem    Menu item whose tooltip you are creating
	 * @param toolTipText Text for the tooltip
	 */
	public static void addMenuItemTooltip(final MenuItem menuItem, final String toolTipText) {
		final Menu menu = menuItem.getParent();
		final Shell shell = menu.getShell();
		// The runnable is built only on the first arm, so each item schedules one tooltip for its
		// lifetime. Later arms do nothing, and the dispose and hide listeners are added only once.
		menuItem.addArmListener(new ArmListener() {
			private Runnable runnable;
			ToolTip tip;

			public void widgetArmed(ArmEvent e) {
				if (runnable == null) {
					runnable = new Runnable() {
						@Override
						public void run() {
							if (menu.isDisposed() || !menu.isVisible())
								return;
							tip = new ToolTip(shell, SWT.NONE);
							tip.setText(toolTipText);
							// Auto-hide is off, so the tip stays until the 5000 ms timer, menu
							// hide or menu dispose removes it.
							tip.setAutoHide(false);
							tip.setVisible(true);

							// hide the tooltip again after a while
							Display.getDefault().timerExec(5000, new Runnable() {
								@Override
								public void run() {
									disposeTooltip();
								}
							});
						}
					};
					// The tip appears 1000 ms after that first arm, and only if the menu is still
					// open by then.
					Display.getDefault().timerExec(1000, runnable);
					menu.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							disposeTooltip();
						}
					});
					menu.addMenuListener(new MenuAdapter() {
						public void menuHidden(MenuEvent e) {
							disposeTooltip();
						}
					});
				}
			}

			// Checks for null and disposed state, so the timer, hide and dispose paths may each
			// call it, in any order.
			protected void disposeTooltip() {
				if (tip != null && !tip.isDisposed()) {
					tip.setVisible(false);
					tip.dispose();
				}
			}
		});
	}

	/**
	 * Converts a color object to a string of hexadecimal digits in the style of a web color definition, like "#ffaa00".
	 *
	 * @param color SWT color object
	 * @return String hexadecimal representation of color
	 */
	public static String convertColorToHexadecimal(Color color) {
		//get the RGB values of the color
		RGB rgb = color.getRGB();
		int red = rgb.red;
		int green = rgb.green;
		int blue = rgb.blue;

		//convert them to hexidecimal Strings
		String redHexadecimal = Integer.toHexString(red);
		String greenHexadecimal = Integer.toHexString(green);
		String blueHexadecimal = Integer.toHexString(blue);

		// Components range from 0 to 255, giving one or two hex digits, and padding makes each
		// exactly two. Example: RGB(255, 10, 0) gives "ff", "a" and "0", then "#ff0a00".
		if (redHexadecimal.length() == 1) {
			redHexadecimal = "0" + redHexadecimal;
		}

		if (greenHexadecimal.length() == 1) {
			greenHexadecimal = "0" + greenHexadecimal;
		}

		if (blueHexadecimal.length() == 1) {
			blueHexadecimal = "0" + blueHexadecimal;
		}

		return "#" + redHexadecimal + greenHexadecimal + blueHexadecimal;
	}

	/**
	 * Adds given mouse listener to given composite and to all its child composites
	 */
	public static void recursiveAddMouseListenerToComposite(Composite composite, MouseListener listener) {
		// Only Composite children are visited, so plain controls such as labels receive no
		// listener. Children get the listener before the parent, all sharing one instance.
		for (Control c : composite.getChildren()) {
			if (c instanceof Composite) {
				recursiveAddMouseListenerToComposite((Composite) c, listener);
			}
		}
		composite.addMouseListener(listener);
	}

	/**
	 * Adds given mouse track listener to given composite and to all its child composites
	 */
	public static void recursiveAddMouseTrackListenerToComposite(Composite composite, MouseTrackListener listener) {
		// Same traversal as above: only Composite children, with children handled before the
		// parent.
		for (Control c : composite.getChildren()) {
			if (c instanceof Composite) {
				recursiveAddMouseTrackListenerToComposite((Composite) c, listener);
			}
		}
		composite.addMouseTrackListener(listener);
	}

	/**
	 * Checks whether the cursor is in the displayed bounds of a composite.
	 * <p>
	 * In a Composite that contains children, mouse-out events can be generated while the cursor is still inside
	 * the bounds of the Composite, because the cursor moved over a child. This method allows to tell these cases
	 * apart.
	 * <p>
	 * It gets the cursor's position on the screen and translates the bounds of the given composite to display
	 * coordinates.
	 *
	 * @param composite     Composite we are interested in
	 * @return true if cursor is within the actual displayed bounds of the Composite
	 */
	public static boolean cursorInComposite(Composite composite) {
		Rectangle bounds = composite.getBounds();
		PointerInfo mousePos = MouseInfo.getPointerInfo();
		org.eclipse.swt.graphics.Point mousePt = new org.eclipse.swt.graphics.Point(mousePos.getLocation().x, mousePos.getLocation().y);
		org.eclipse.swt.graphics.Point displayPt = composite.toDisplay(0, 0);
		Rectangle displayBounds = new Rectangle(displayPt.x, displayPt.y, bounds.width, bounds.height);
		return displayBounds.contains(mousePt);
	}

	/**
	 * Creates a button that has an active and inactive image and a tooltip text. It will have a hand cursor.
	 *
	 * @param parent        parent composite of the button
	 * @param inactiveImage image shown normally
	 * @param activeImage   image shown while hovered
	 * @param tooltipText   tooltip of the button
	 * @return the created tool bar and its tool item
	 */
	public static Pair<ToolBar, ToolItem> createImageButton(Composite parent, Image inactiveImage, Image activeImage, String tooltipText) {
		// Each button gets its own flat tool bar that takes no focus. The hot image is shown while
		// the pointer hovers.
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		// The cursor is an OS resource owned by this tool bar and is disposed together with it.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}

		});
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setImage(inactiveImage);
		toolItem.setHotImage(activeImage);
		toolItem.setToolTipText(tooltipText);
		return new Pair<ToolBar, ToolItem>(toolBar, toolItem);
	}
}
