/*
 * Shows an SWT balloon tooltip anchored to a point on a control and reports its life cycle to
 * registered listeners. Callers build it with createPopup, which disposes the previously created
 * popup, optionally set orientation and timeout, add listeners, then call show. Clicks and
 * disposal reach listeners 100 ms later through display timers, and popupDisposed reports the
 * click flag set by the selection handler. Display.getCurrent is used directly, so creation and
 * show must run on the UI thread.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.core.ListenerList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

public class SLSToolTip
{
	public static SLSToolTip createPopup(Control tooltipControl, int icon, Rectangle bounds, String header, String message)
	{
		Shell activeshell = Display.getCurrent().getActiveShell();

		// If no shell is active, use the shell of the control instead.
		if (activeshell == null)
			activeshell = tooltipControl.getShell();

		// Only the most recent popup from createPopup is tracked, so a new one disposes the
		// previous balloon, which triggers that popup's popupDisposed notification.
		if (lastPopup != null)
			lastPopup.dispose();

		// The icon style bits are ORed with SWT.BALLOON, so the overload below yields an
		// information balloon.
		ToolTip tip = new ToolTip(activeshell, icon | SWT.BALLOON);
		tip.setText(header);
		tip.setMessage(message);
		lastPopup = new SLSToolTip(tip, tooltipControl, bounds);
		return lastPopup;
	}

	private static SLSToolTip lastPopup;

	public static SLSToolTip createPopup(Control tooltipControl, Rectangle bounds, String header, String message)
	{
		return createPopup(tooltipControl, SWT.ICON_INFORMATION, bounds, header, message);
	}

	private ToolTip tip;
	private ListenerList<ISLSToolTipListener> listeners = new ListenerList<ISLSToolTipListener>();
	/**
	 * Auto-dispose delay in milliseconds; the default 0 means show schedules no timeout.
	 */
	private int ms;
	private int horizOrientation;
	private int vertOrientation;
	private Control tooltipControl;
	private Rectangle bounds;
	private SLSToolTip(ToolTip toolTip, Control tooltipControl, Rectangle bounds)
	{
		tip = toolTip;
		this.tooltipControl = tooltipControl;
		this.bounds = bounds;

		tip.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Only the first click is acted on; wasClicked also tells popupDisposed whether
				// the close followed a click.
				if (wasClicked)
					return;
				wasClicked = true;
				Display.getDefault().timerExec(100, new Runnable()
				{
					@Override
					public void run()
					{
						listeners.fire(new ListenerList.IFire<ISLSToolTipListener>()
						{
							@Override
							public void fire(ISLSToolTipListener listener)
							{
								// The tip is disposed before each listener is told, so
								// popupDisposed arrives 100 ms after popupClicked.
								tip.dispose();
								listener.popupClicked(SLSToolTip.this, e);
							}
						});
					}
				});
			}
		});

		tip.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				Display.getDefault().timerExec(100, new Runnable()
				{
					@Override
					public void run()
					{
						listeners.fire(new ListenerList.IFire<ISLSToolTipListener>()
						{
							@Override
							public void fire(ISLSToolTipListener listener)
							{
								listener.popupDisposed(SLSToolTip.this, wasClicked);
							}
						});
					}
				});
			}
		});
	}

	public void dispose()
	{
		if (tip != null && !tip.isDisposed())
			tip.dispose();
	}

	public void setOrientation(int horiz, int vert)
	{
		this.horizOrientation = horiz;
		this.vertOrientation = vert;
	}

	public void setTimeout(int ms)
	{
		this.ms = ms;
	}

	public void show()
	{

		// The anchor starts at the bounds origin, or covers the whole control without bounds.
		// Example: bounds (10,20,100,40) with RIGHT and BOTTOM gives (110,60); the default centre
		// gives (60,40).
		Point offs = (bounds != null) ? new Point(bounds.x, bounds.y) : new Point(0, 0);
		Point sz = (bounds != null) ? new Point(bounds.width, bounds.height) : tooltipControl.getSize();
		switch (horizOrientation)
		{
			case SWT.RIGHT:
				offs.x += sz.x;
				break;
			case SWT.LEFT:
				break;
			case SWT.CENTER:
			default:
				offs.x += sz.x / 2;
				break;
		}

		switch (vertOrientation)
		{
			case SWT.TOP:
				break;
			case SWT.BOTTOM:
				offs.y += sz.y;
				break;
			case SWT.CENTER:
			default:
				offs.y += sz.y / 2;
				break;
		}

		Point displayPoint = tooltipControl.toDisplay(offs);

		Rectangle displayBounds = tooltipControl.getDisplay().getClientArea();
		// Within 32 pixels of the bottom of the display's client area, the anchor is raised by
		// half the measured height.
		if (displayPoint.y + 32 >= (displayBounds.y + displayBounds.height))
			displayPoint.y -= sz.y / 2;

		tip.setLocation(displayPoint);
		// With auto-hide off, the balloon stays until a click, the timeout or the check below
		// disposes it.
		tip.setAutoHide(false);

		if (ms > 0)
		{
			Display.getCurrent().timerExec(ms, new Runnable()
			{
				@Override
				public void run()
				{
					if (!tip.isDisposed())
						tip.dispose();
				}

			});

		}

		tip.setVisible(true);
		listeners.fire(new ListenerList.IFire<ISLSToolTipListener>()
		{
			@Override
			public void fire(ISLSToolTipListener listener)
			{
				listener.popupShown(SLSToolTip.this);
			}
		});
		// Half a second after showing, a balloon that exists but is not visible is disposed, so
		// listeners still get popupDisposed.
		Display.getDefault().timerExec(500, new Runnable()
		{
			@Override
			public void run()
			{
				if (tip.isDisposed())
					return;
				if (!tip.isVisible())
					tip.dispose();
			}
		});
	}

	public void addListener(ISLSToolTipListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ISLSToolTipListener listener)
	{
		listeners.remove(listener);
	}

	private boolean wasClicked = false;

}
