/*
 * Builds an SWT panel for choosing how flash is erased before programming, with one radio button
 * per erase method and an optional smart download checkbox. The constructor creates the erase
 * group and fills it from the default map. deviceChanged disposes and rebuilds those controls from
 * any map of key to "label|tooltip" text. Every selection, whether made by the user or through a
 * setter, goes through settingChanged, which disables the checkbox while full erase is selected
 * and then notifies the callback. getEraseMethod reports the selection as "full", "merge" or
 * "page", checked in that order.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Composite that allows the user to specify details of how flash is to be 
 * programmed.
 * 
 */
public class FlashOptionsComposite extends Composite {
	
	/**
	 * The LinkedHashMap keeps insertion order, which is the order in which the default radio
	 * buttons are created; the keys are the method names that getEraseMethod returns.
	 */
	private static Map<String, String> defaultOptionsMap = new LinkedHashMap<String, String>();
	
	static {
		defaultOptionsMap.put("full", "Full Erase|Erase entire flash contents");
		defaultOptionsMap.put("page", "Page Erase|Erase each page prior to flashing");
		defaultOptionsMap.put("merge", "Merge Content|Preserve page content when the entire page will not be flashed");
	}
	
	/**
	 * Called from settingChanged after every change, including changes made through setEraseMethod
	 * and setSmartDownload.
	 */
	public interface IFlashOptionsChangedCallback {
		public void flashOptionsChanged();
	}
	
	protected IFlashOptionsChangedCallback callback;
	protected Button smartDownloadButton;
	
	/**
	 * Keyed by erase method key and owned by this composite; each button is a child of eraseGroup
	 * and is disposed on every rebuild.
	 */
	private 	TreeMap<String, Button> eraseButtons;
	/**
	 * This is the composite itself, so the smart download checkbox is placed below the erase group
	 * rather than inside it.
	 */
	private 	Composite optionsGroup;
	private 	Group eraseGroup;
	/**
	 * Fixed at construction; when false, deviceChanged never creates the checkbox, whatever the
	 * device reports.
	 */
	private 	boolean allowSmartDownload;
	
	public FlashOptionsComposite(Composite parent, boolean allowSmartDownload, IFlashOptionsChangedCallback callback) {
		super(parent, SWT.NONE);
		this.callback = callback;
		this.allowSmartDownload = allowSmartDownload;
		
		GridLayoutFactory.fillDefaults().applyTo(this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		
		optionsGroup = this;
		
		eraseGroup = new Group(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(eraseGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(eraseGroup);
		eraseGroup.setText(Messages.getString("FlashOptionsComposite.textFlashEraseOption"));

		eraseButtons = new TreeMap<String, Button>();
		
		// Fills the group with the default methods and no checkbox, so the panel is not empty
		// before the first device report.
		deviceChanged(defaultOptionsMap, false);
	}

	/**
	 * Splits at the first '|': "Page Erase|Erase each page prior to flashing" gives that label and
	 * tooltip. Because the test is idx > 0, text with no '|' or with '|' in first position, such
	 * as "|x", becomes both label and tooltip.
	 */
	protected Pair<String, String> getLabelAndTooltip(String entry) {
		// we expect the format to be "label|tooltip"
		// If no tooltip, then tooltip will be same as label
		int idx = entry.indexOf('|');
		if (idx > 0) {
			return new Pair<String, String>(entry.substring(0, idx), entry.substring(idx + 1));
		}
		return new Pair<String, String>(entry, entry);
	}

	/**
	 * Rebuilds the controls in the map's iteration order. No radio button is selected afterwards,
	 * so getEraseMethod returns "page" until a selection is made.
	 */
	public void deviceChanged(Map<String, String> supportedEraseTypes, boolean supportsSmartDownload) {
		for (Button button : eraseButtons.values()) {
			button.dispose();
		}
		eraseButtons.clear();
		if (smartDownloadButton != null) {
			smartDownloadButton.dispose();
			smartDownloadButton = null;
		}

		// A null map leaves the erase group empty and also skips creating the checkbox and the
		// relayout.
		if (supportedEraseTypes == null) {
			return;
		}
		
		for (Map.Entry<String, String> ent : supportedEraseTypes.entrySet()) {
			Button eraseButton = new Button(eraseGroup, SWT.RADIO);
			GridDataFactory.fillDefaults().applyTo(eraseButton);
			Pair<String, String> labelAndTooltip = getLabelAndTooltip(ent.getValue());
			eraseButton.setText(labelAndTooltip.first);
			eraseButton.setToolTipText(labelAndTooltip.second);
			eraseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					settingChanged();
				}
			});
			// getEraseMethod looks up only the keys "full" and "merge", so a selection under any
			// other key is reported as "page".
			eraseButtons.put(ent.getKey(), eraseButton);
		}

		// The checkbox exists only if both the constructor flag and the device allow it.
		if (allowSmartDownload && supportsSmartDownload) {
			smartDownloadButton = new Button(optionsGroup, SWT.CHECK);
			GridDataFactory.swtDefaults().applyTo(smartDownloadButton);
			smartDownloadButton.setText(Messages.getString("FlashOptionsComposite.buttonSmartDownload"));
			smartDownloadButton.setToolTipText(Messages.getString("FlashOptionsComposite.tooltipCRCCheck"));
			smartDownloadButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					settingChanged();
				}
			});
		}
		// Relayouts the whole subtree so that the newly created buttons get sizes and positions.
		optionsGroup.layout(true, true);
	}
	
	/**
	 * Disabling the checkbox leaves its checked state unchanged, so getSmartDownload can still
	 * return true while it is disabled.
	 */
	protected void settingChanged() {
		
		Button eraseFullButton = eraseButtons.get("full");
		
		if ((eraseFullButton != null) && (smartDownloadButton != null)) {
			smartDownloadButton.setEnabled(!eraseFullButton.getSelection());
		}
		if (callback != null) {
			callback.flashOptionsChanged();
		}
	}

	/**
	 * @return the requested erase method
	 */
	public String getEraseMethod() {
		// If nothing is selected, or the selected key is neither "full" nor "merge", the result is
		// "page".
		Button eraseFullButton = eraseButtons.get("full");
		Button erasePersistButton = eraseButtons.get("merge");
		
		if ((eraseFullButton != null) && eraseFullButton.getSelection()) {
			return "full";
		}
		if ((erasePersistButton != null) && erasePersistButton.getSelection()) {
			return "merge";
		}
		return "page";
	}
	
	/**
	 * @param eraseMethod
	 * @throws Exception if the erase method is not supported
	 */
	public void setEraseMethod(String eraseMethod) throws Exception {
		// An unknown key throws and leaves the selection untouched. A known key selects only that
		// button. settingChanged is called explicitly because SWT does not send a selection event
		// for setSelection.
		if (eraseButtons.containsKey(eraseMethod)) {
			for (String key : eraseButtons.keySet()) {
				eraseButtons.get(key).setSelection(key.equals(eraseMethod));
			}
			settingChanged();
		} else {
			throw new Exception("Unsupported erase method " + eraseMethod);
		}
	}
	
	/**
	 * Returns false whenever the checkbox is absent.
	 */
	public boolean getSmartDownload() {
		if (smartDownloadButton != null) {
			return smartDownloadButton.getSelection();
		}
		return false;
	}
	
	/**
	 * Set the smart download option if available.
	 * 
	 * @param enable
	 */
	public void setSmartDownload(boolean enable) {
		// When the checkbox is absent, nothing changes and the callback is not called.
		if (smartDownloadButton != null) {
			smartDownloadButton.setSelection(enable);
			settingChanged();
		}
	}

}
