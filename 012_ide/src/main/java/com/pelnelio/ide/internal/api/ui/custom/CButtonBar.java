package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.core.ListenerList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <p>
 * A class responsible for creating a bar of buttons.Generates an entry separated buttons with the given labels. The bar currently can
 * only either be a choice of radio buttons or check boxes. You can specify the style,{@link SWT#CHECK CHECK} or {@link SWT#RADIO
 * RADIO}. With the {@link #addButtonBarListener(ButtonBarListener)} a listener can be added to get notification of changes in the
 * selection of the buttons. If it is of the type {@link SWT#RADIO RADIO} there will also be a clear button to the right of the bar.
 * Use this when instead of a combo box, drop-down or an option button when there is not a lot of entries.
 * </p>
 * 
 */
public class CButtonBar extends Composite {
	/**
	 * Replaced on every setLabels call and null before the first one; getLabels, getStates and
	 * clearSelection need setLabels to have run.
	 */
	private List<Button> buttons;
	private SelectionAdapter selectionListener;
	private boolean ignoreSelectionChanges;
	private ListenerList<ButtonBarListener> listeners;
	private int minWidth;
	private Control clear;

	/**
	 * Interface defining the callback when a button selection is changed.
	 */
	public interface ButtonBarListener {
		public abstract void buttonChanged(CButtonBar buttonBar);
	}

	public CButtonBar(Composite parent, int style, int minWidth) {
		super(parent, checkStyle(style));
		this.minWidth = minWidth;
		listeners = new ListenerList<ButtonBarListener>();
		selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (isRadio()) {
					handleRadioSelection(button);
				}
				else {
					handleCheckSelection(button);
				}
			}
		};
	}

	private static int checkStyle(int style) {
		if ((style != SWT.RADIO) && (style != SWT.CHECK)) {
			throw new IllegalArgumentException("CButtonBar style can only be either RADIO or CHECK");
		}
		return style;
	}

	/**
	 * Sets the labels (i.e. will create buttons with the given labels).
	 * 
	 * @param labels
	 */
	public void setLabels(String... labels) {
		updateLabels(labels);
		redraw();
	}

	/**
	 * Adds the ButtonBar Listener - this is notified when the user changes the selection.
	 * 
	 * @param listener
	 */
	public void addButtonBarListener(ButtonBarListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the ButtonBar Listener.
	 * 
	 * @param listener
	 */
	public void removeButtonBarListener(ButtonBarListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the labels.
	 * 
	 * @return
	 */
	public List<String> getLabels() {
		List<String> labels = new ArrayList<String>();
		for (Button b : buttons) {
			labels.add(b.getText());
		}
		return labels;
	}

	/**
	 * Gets the list of states for each button (in the same order as the labels).
	 * 
	 * @return
	 */
	public List<Boolean> getStates() {
		List<Boolean> states = new ArrayList<Boolean>();
		for (Button b : buttons) {
			states.add(b.getSelection());
		}
		return states;
	}

	/**
	 * Creates the buttons with labels and a clear button if it is created buttons of the type RADIO.
	 * 
	 * @param labels
	 *        New labels
	 */
	private void updateLabels(String[] labels) {
		disposeChildren();
		// Radio bars get one extra column for the clear button.
		int numColumns = labels.length + (isRadio() ? 1 : 0);
		GridLayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 0).numColumns(numColumns).equalWidth(true).applyTo(this);

		// set min width on buttons
		int minButtonWidth = ((minWidth > 0) && (labels.length > 0)) ? minWidth / labels.length : 0;

		for (String label : labels) {
			addButton(label, minButtonWidth);
		}

		if (isRadio() && (labels.length != 0)) {
			// add the "clear" button, which deselects all buttons

			clear = ClearButtonCreator.createClearButton(this, new Runnable() {
				@Override
				public void run() {
					clear.setBackground(null);
					ignoreSelectionChanges = true;
					for (Button b : buttons) {
						boolean wasSelected = b.getSelection();
						b.setSelection(false);
						// The guard flag only stops the button handlers from reacting to
						// setSelection. Listeners are still told once per button that was
						// selected, which is normally once in radio mode.
						if (wasSelected) {
							fireSelectionChanged();
						}
					}
					ignoreSelectionChanges = false;
				}
			});
			GridDataFactory.swtDefaults().indent(2, 0).applyTo(clear);
		}
	}

	private void disposeChildren() {
		// The old clear button is a child too, so it is disposed along with the buttons.
		buttons = new ArrayList<Button>();
		for (Control child : getChildren()) {
			child.dispose();
		}
	}

	/**
	 * Adds new button to this panel and adds listeners.
	 * 
	 * @param label
	 */
	private void addButton(String label, int minButtonWidth) {
		// Buttons are always toggles; radio exclusivity comes only from handleRadioSelection.
		Button b = new Button(this, SWT.TOGGLE | SWT.FLAT);
		if (minButtonWidth > 0) {
			GridDataFactory.fillDefaults().minSize(minButtonWidth, 1).grab(true, false).applyTo(b);
		}
		else {
			GridDataFactory.fillDefaults().minSize(30, 1).grab(true, false).applyTo(b);
		}

		b.setText(label);
		b.setFont(getFont());
		b.addSelectionListener(selectionListener);
		buttons.add(b);
	}

	private boolean isRadio() {
		if ((getStyle() & SWT.RADIO) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Changes the selection of the radio.
	 * 
	 * @param button
	 */
	private void handleRadioSelection(Button button) {
		// Re-entry guard, so the setSelection calls below do not run this handler again.
		if (ignoreSelectionChanges) {
			return;
		}
		ignoreSelectionChanges = true;
		// revert selection is user clicks on the already selected radio button
		if (button.getSelection()) {
			for (Button b : buttons) {
				// turn off all others
				if ( !b.equals(button)) {
					b.setSelection(false);
				}
			}
			// Listeners hear only real changes; re-clicking the selected button restores it
			// silently.
			fireSelectionChanged();
		}
		else {
			// if we "deselect" a radio button w/o selecting
			// another, force the same one selected
			button.setSelection(true);
		}
		ignoreSelectionChanges = false;
	}

	/**
	 * Fires the check box change action.
	 * 
	 * @param button
	 */
	protected void handleCheckSelection(Button button) {
		if (ignoreSelectionChanges) {
			return;
		}
		fireSelectionChanged();
	}

	private void fireSelectionChanged() {
		listeners.fire(new ListenerList.IFire<CButtonBar.ButtonBarListener>() {
			@Override
			public void fire(ButtonBarListener listener) {
				listener.buttonChanged(CButtonBar.this);
			}
		});
	}

	/**
	 * Unlike the clear button, this notifies no listener.
	 */
	public void clearSelection() {
		ignoreSelectionChanges = true;
		for (Button b : buttons) {
			b.setSelection(false);
		}
		ignoreSelectionChanges = false;
	}
}
