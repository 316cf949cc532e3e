package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.core.ListenerList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A spinner for long values shown in hexadecimal ("0x0001F800"). The value is typed in (hex, with
 * or without 0x) and taken on Enter or when the field loses focus, or stepped by the increment
 * with the arrow buttons or the Up/Down keys; it always stays within minimum and maximum.
 * Listeners hear of every change the user makes.
 */
public class HexSpinner extends Composite {

	/**
	 * Sent after the user changed the value.
	 */
	public static class ValueChangedEvent {
		public final HexSpinner source;
		public final long value;

		public ValueChangedEvent(HexSpinner source, long value) {
			this.source = source;
			this.value = value;
		}
	}

	public interface ValueChangedListener {
		public void valueChanged(ValueChangedEvent e);
	}

	private Text text;
	private Button upButton;
	private Button downButton;
	private long value;
	private long minimum = 0;
	private long maximum = 0xFFFFFFFFL;
	private long increment = 1;
	private ListenerList<ValueChangedListener> listeners = new ListenerList<ValueChangedListener>();

	public HexSpinner(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(this);

		text = new Text(this, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(1, 2).applyTo(text);
		upButton = new Button(this, SWT.ARROW | SWT.UP);
		GridDataFactory.fillDefaults().applyTo(upButton);
		downButton = new Button(this, SWT.ARROW | SWT.DOWN);
		GridDataFactory.fillDefaults().applyTo(downButton);

		upButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				userSetValue(value + increment);
			}
		});
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				userSetValue(value - increment);
			}
		});
		text.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				takeTypedValue();
			}
		});
		text.addListener(SWT.FocusOut, new Listener() {
			@Override
			public void handleEvent(Event event) {
				takeTypedValue();
			}
		});
		text.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.keyCode == SWT.ARROW_UP) {
					userSetValue(value + increment);
					event.doit = false;
				} else if (event.keyCode == SWT.ARROW_DOWN) {
					userSetValue(value - increment);
					event.doit = false;
				}
			}
		});
		updateText();
	}

	public long getValue() {
		checkWidget();
		return value;
	}

	/**
	 * Sets the value, clamped to the range. Listeners are not told.
	 */
	public void setValue(long value) {
		checkWidget();
		this.value = clamp(value);
		updateText();
	}

	public void setMinimum(long minimum) {
		checkWidget();
		this.minimum = minimum;
		setValue(value);
	}

	public long getMinimum() {
		return minimum;
	}

	public void setMaximum(long maximum) {
		checkWidget();
		this.maximum = maximum;
		setValue(value);
	}

	public long getMaximum() {
		return maximum;
	}

	/**
	 * The step of the arrow buttons and keys; values below 1 are taken as 1.
	 */
	public void setIncrement(long increment) {
		checkWidget();
		this.increment = Math.max(1, increment);
	}

	public void addValueChangedListener(ValueChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	/**
	 * Parses hexadecimal text, with or without a 0x prefix, e.g. "1F800" and "0x1f800" both give
	 * 0x1F800. Returns null for text that is not hexadecimal.
	 */
	public static Long parseHex(String string) {
		String s = string.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			s = s.substring(2);
		}
		if (s.isEmpty() || s.length() > 16) {
			return null;
		}
		try {
			return Long.parseUnsignedLong(s, 16);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String formatHex(long value) {
		return String.format("0x%08X", value); //$NON-NLS-1$
	}

	private long clamp(long value) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	/**
	 * Text that is not hexadecimal is dropped and the current value shown again.
	 */
	private void takeTypedValue() {
		Long typed = parseHex(text.getText());
		if (typed == null) {
			updateText();
		} else {
			userSetValue(typed);
		}
	}

	private void userSetValue(long newValue) {
		newValue = clamp(newValue);
		boolean changed = newValue != value;
		value = newValue;
		updateText();
		if (changed) {
			final ValueChangedEvent event = new ValueChangedEvent(this, value);
			listeners.fire(new ListenerList.IFire<ValueChangedListener>() {
				@Override
				public void fire(ValueChangedListener listener) {
					listener.valueChanged(event);
				}
			});
		}
	}

	private void updateText() {
		String formatted = formatHex(value);
		if (!formatted.equals(text.getText())) {
			text.setText(formatted);
		}
	}
}
