package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * Helper object that will enable or disable sections of controls based on the selected radio button.
 * Upon instantiation, add RadioButton,Section pairs. Multiple level sections are not recommended
 */
public class RadioButtonHelper {
	/**
	 * Even indices hold Buttons and each following index holds the section that button controls.
	 * An odd length fails with an index error in updateRadioEnablement, and a non-Button at an
	 * even index fails the cast.
	 */
	private Control[] radioButtonsAndSections;

	/**
	 * 
	 * @param radioButtonsAndSections_ - radio button and section pairs
	 */
	public RadioButtonHelper(final Control ... radioButtonsAndSections_) {
		this.radioButtonsAndSections = radioButtonsAndSections_;
		
		for (int index=0; index < radioButtonsAndSections.length; index+=2) {
			final Button radio = (Button) radioButtonsAndSections[index];
			radio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Deselecting a radio also fires an event, so only the newly selected button
					// triggers the update; the update then recomputes every pair.
					if (!radio.getSelection()) {
						return;
					}
					updateRadioEnablement();
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!radio.getSelection()) {
						return;
					}
					updateRadioEnablement();
				}
			});
		}
	}
	
	/**
	 * Utility to update the enablement of the radio button sections. This is run internally by default,
	 * but may also be run by the caller.
	 */
	public void updateRadioEnablement() {
		// The constructor does not call this, so the initial enablement is applied only after a
		// selection or an explicit call.
		for (int i=0; i<radioButtonsAndSections.length; i+=2) {
			SWTUtils.setEnabledFull(radioButtonsAndSections[i+1], ((Button) radioButtonsAndSections[i]).getSelection());
		}
	}

}
