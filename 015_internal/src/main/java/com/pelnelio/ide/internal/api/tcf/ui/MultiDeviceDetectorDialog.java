/*
 * Hosts a MultiDeviceSelectionComposite and acts as its callback. It keeps the TCF devices last
 * reported as checked and enables OK only when at least one is checked. A double-click in the
 * table presses OK if OK is enabled. setDevices preselects devices by converting them to
 * foundation devices before passing them to the composite.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog allows the user to select one or more devices. 
 * 
 */
public class MultiDeviceDetectorDialog extends BaseDeviceDetectorDialog
	implements MultiDeviceSelectionComposite.MultiDeviceSelectionCompositeCallback {

	/**
	 * Null until the composite reports a selection or setDevices is called; OK stays disabled
	 * while this is null or empty.
	 */
	private IDevice[] selectedDevices;

	
	public MultiDeviceDetectorDialog(Shell parentShell, DeviceDetectionParams deviceDetectionParams) {
		super(parentShell, deviceDetectionParams);
	}

	public MultiDeviceDetectorDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void createDeviceComposite(Composite parent) {
		deviceComposite = new MultiDeviceSelectionComposite(parent, getInstructions(), params, this);
	}

	/**
	 * Ignores reports that arrive after the shell is disposed, so refreshStatus never touches
	 * disposed widgets.
	 */
	public void devicesChanged(IDevice[] devices) {
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		selectedDevices = devices;
		refreshStatus();
	}

	/**
	 * Update dialog status based on information in the dialog.
	 */
	@Override
	protected void refreshStatus() {
		if (deviceComposite == null || deviceComposite.isDisposed()) {
			return;
		}

		// Stays true when the OK button has not been created yet, so the status line then shows
		// OK.
		boolean enableOk = true;

		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			enableOk = selectedDevices != null && selectedDevices.length > 0;
			okButton.setEnabled(enableOk);
		}
		if (enableOk) {
			statusLineArea.updateStatus(Status.OK_STATUS);
		} else {
			statusLineArea.updateStatus(Activator.reporter.newWarningStatus(Messages.getString("MultiDeviceDetectorDialog.warningSelectDevices")));
		}
		
		deviceComposite.layout(true, true);
		getShell().layout();
	}

	/**
	 * Called on double-click; with nothing checked OK is disabled, so the dialog stays open.
	 */
	public void completed() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if ((okButton != null) && okButton.isEnabled()) {
			okPressed();
		}
	}

	/**
	 * @return the selected devices, may be null
	 */
	public IDevice[] getDevices() {
		return selectedDevices;
	}

	/**
	 * The array is stored even before the composite exists; each device's getDevice result is what
	 * gets checked in the table.
	 */
	public void setDevices(IDevice[] devices) {
		this.selectedDevices = devices;
		if (deviceComposite == null || devices == null) {
			return;
		}
		List<com.pelnelio.foundation.device.IDevice> fdevs = new ArrayList<com.pelnelio.foundation.device.IDevice>();
		for (IDevice device : devices) {
			fdevs.add(device.getDevice());
		}
		((MultiDeviceSelectionComposite) deviceComposite).setCheckedDevices(
			fdevs.toArray(new com.pelnelio.foundation.device.IDevice[fdevs.size()]));
	}

}
