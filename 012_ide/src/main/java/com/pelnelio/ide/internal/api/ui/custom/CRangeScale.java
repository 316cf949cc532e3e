package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.ui.Activator;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * Component that has a scale and a direction control that indicates if the user made a selection $gt; or $lt; than
 * the current selection.
 * 
 * 
 */
public class CRangeScale extends Composite {
	private final static String DIRECTION_CONTROL_TOOLTIP = com.pelnelio.ide.internal.api.ui.internationalization.Messages
			.getString("CRangeScale.tooltip"); //$NON-NLS-1$
	private final static String LABEL_FORMAT = com.pelnelio.ide.internal.api.ui.internationalization.Messages
			.getString("CRangeScale.labelFormat"); //$NON-NLS-1$
	private String[] values;
	private Label titleLabel;
	private Label rangeLabel;
	private Scale scale;
	/**
	 * Index into values; it starts at 0 and stays within the scale's range.
	 */
	private int selection;
	private boolean greaterThan;
	private ListenerList<RangeScaleListener> listeners;
	private boolean ignoreValueChanges;
	private Label directionIcon;
	private Image leftImage;
	private Image rightImage;

	/**
	 * Interface defining the callback when a range scale is changed.
	 */
	public interface RangeScaleListener {
		public abstract void valueChanged(CRangeScale rangeScale);
	}

	/**
	 * Creates a range scale with the given title text and the values shown on the scale.
	 */
	public CRangeScale(Composite parent, String text, String... values) {
		super(parent, SWT.NONE);
		// The array is kept as passed, and getValues returns this same array.
		this.values = values;
		this.greaterThan = true;
		this.leftImage = Activator.getImage("icons/left.png"); //$NON-NLS-1$
		this.rightImage = Activator.getImage("icons/right.png"); //$NON-NLS-1$

		listeners = new ListenerList<RangeScaleListener>();
		// Must follow the assignments above: the scale maximum comes from values and the direction
		// icon from the loaded images.
		createWidget(text);
	}

	private void createWidget(String text) {
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(this);

		// Mouse Listener that can be added to both the direction control and label to make
		// sure clicking it the text label will change the direction as well.
		MouseListener directionMouseListener = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clicking the title or the icon flips the direction and always notifies
				// listeners, unlike setGreaterThan.
				greaterThan = !greaterThan;
				updateDirectionIcon();
				updateRangeLabel();
				fireValueChanged();
			}
		};

		// Text part
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText(text);
		titleLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		titleLabel.addMouseListener(directionMouseListener);
		titleLabel.setToolTipText(DIRECTION_CONTROL_TOOLTIP);

		// Direction control icon
		directionIcon = new Label(this, SWT.NONE);
		updateDirectionIcon();
		directionIcon.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		directionIcon.addMouseListener(directionMouseListener);
		directionIcon.setToolTipText(DIRECTION_CONTROL_TOOLTIP);

		// Range label
		rangeLabel = new Label(this, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(rangeLabel);

		// Actual scale
		scale = new Scale(this, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(scale);
		scale.setMinimum(0);
		// values needs at least one entry. Five values give a scale of 0 to 4, and the range label
		// reads values[0] and values[selection] from the start.
		scale.setMaximum(values.length - 1);
		scale.setIncrement(1);
		scale.setPageIncrement(1);

		scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the field in step with the widget before the label reads it.
				selection = scale.getSelection();
				updateRangeLabel();
				fireValueChanged();
			}
		});
		updateRangeLabel();
	}

	private void updateDirectionIcon() {
		directionIcon.setImage(greaterThan ? rightImage : leftImage);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		titleLabel.setFont(font);
		rangeLabel.setFont(font);
		// Re-lays out so the labels are measured with the new font.
		layout(true);
	}

	private void updateRangeLabel() {
		// Greater-than shows the selected value through the last, less-than shows the first
		// through the selected. With values 1, 2, 4, 8 and selection 1, that is (2, 8) or (1, 2).
		String text = greaterThan ? MessageFormat.format(LABEL_FORMAT, values[selection], values[values.length - 1])
				: MessageFormat.format(LABEL_FORMAT, values[0], values[selection]);
		rangeLabel.setText(text);
		// Re-lays out because the new text can change the label width.
		layout(true);
	}

	/**
	 * Returns the current selected index.
	 * 
	 * @return the current index
	 */
	public int getSelection() {
		return selection;
	}

	/**
	 * Indicates if $gt; or $lt; is currently selected.
	 * 
	 * @return <code>true</code> if selected "Greater Than". If selected lower
	 *         than <code>false</code> is returned.
	 */
	public boolean isGreaterThan() {
		return greaterThan;
	}

	/**
	 * Changes the direction to $gt; or $lt;.
	 * 
	 * @param greaterThan <code>true</code> will set to "Greater Than".
	 *            <code>false</code> will set to lower than.
	 */
	public void setGreaterThan(boolean greaterThan) {
		// Programmatic change; no listener is notified.
		this.greaterThan = greaterThan;
		updateDirectionIcon();
		updateRangeLabel();
	}

	/**
	 * Sets the selection.
	 * 
	 * @param value the index
	 */
	public void setSelection(int value) {
		int max = scale.getMaximum();
		int min = scale.getMinimum();
		// A value outside [min, max] throws IllegalArgumentException instead of being clamped. No
		// listener is notified on success.
		if ((value > max) || (value < min)) {
			throw new IllegalArgumentException(
					MessageFormat.format("Ranged Scale value {0} out of range [{1}, {2}].", value, min, max)); //$NON-NLS-1$
		}
		selection = value;
		scale.setSelection(value);
		updateRangeLabel();
	}

	/**
	 * Returns the strings displayed by the Scale.
	 * 
	 * @return the list of values
	 */
	public String[] getValues() {
		return values;
	}

	/**
	 * Clears the value and sets it to the maximum or minimum value.
	 * 
	 * @param minimum <code>true</code> to set to minimum <code>false</code> to set to maximum.
	 */
	public void clearSelection(boolean minimum) {
		// Clear the selection and don't notify listener during that time
		ignoreValueChanges = true;
		setSelection(minimum ? scale.getMinimum() : scale.getMaximum());
		ignoreValueChanges = false;
	}

	/**
	 * Adds the RangeScale Listener - this is notified when the user changes the selection.
	 */
	public void addRangeScaleListener(RangeScaleListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the RangeScale Listener
	 */
	public void removeRangeScaleListener(RangeScaleListener listener) {
		listeners.remove(listener);
	}

	private void fireValueChanged() {
		// Suppresses notifications while clearSelection resets the value.
		if (ignoreValueChanges) {
			return;
		}

		listeners.fire(new ListenerList.IFire<RangeScaleListener>() {
			@Override
			public void fire(RangeScaleListener listener) {
				listener.valueChanged(CRangeScale.this);
			}
		});
	}

	@Override
	public void dispose() {
		// The images are disposed after the widget and its children.
		super.dispose();
		if (leftImage != null) {
			leftImage.dispose();
		}
		if (rightImage != null) {
			rightImage.dispose();
		}
	}
}
