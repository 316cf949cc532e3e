package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceValidationResults;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for device detection.
 * Call this dialog to fill in a device, kit descriptor, and part descriptor according to the specified {@link DeviceDetectionParams}.
 */
public class DeviceDetectorDialog extends BaseDeviceDetectorDialog implements DeviceSelectionComposite.DeviceSelectionCompositeCallback {

	public DeviceDetectorDialog(Shell parent,
			DeviceDetectionParams deviceDetectionParams) {
		super(parent, deviceDetectionParams);
	}

	public DeviceDetectorDialog(Shell parent) {
		super(parent);	
	}

	@Override
	protected void createDeviceComposite(Composite parent)
	{
		// This dialog is the composite's callback. params has already been checked non-null in
		// createDialogArea.
		deviceComposite = new DeviceSelectionComposite(parent, getInstructions(), params, this);
	}
	
	/**
	 * Callback to notify us that the devices have changed. It may have no devices or it may have some.
	 */
	public void deviceChanged(IDevice device, DeviceValidationResults results)
	{
		// The callback can arrive after the shell has been disposed; such calls are ignored.
		if (getShell() == null || getShell().isDisposed())
			return;

		updateDevice(device, results);
	}

	/**
	 * Callback to notify us that the user has double clicked, which means it is safe to OK & leave.
	 */
	public void completed()
	{
		// A double-click closes the dialog only if the last validation left OK enabled.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null && okButton.isEnabled())
			okPressed();
	}

	/**
	 * Get the detected kits, or an empty array if none apply
	 * @return
	 */
	public IKitDescriptor[] getDetectedKits()
	{
		// Never returns null; a fresh empty array is returned when nothing was detected.
		return detectedKits != null ? detectedKits : new IKitDescriptor[0];
	}
	
	/**
	 * Get the detected parts, or an empty array if none apply
	 * @return
	 */
	public IPartDescriptor[] getDetectedParts()
	{
		return detectedParts != null ? detectedParts : new IPartDescriptor[0];
	}

	/**
	 * Perform some actions on the current selection once the entire device detection
	 * process completes. 
	 */
	protected void postDeviceSelectionActions() {
		
		// Auto-enable any selected kit/MCU
		if (params.isAutoEnableSelected()) {
			if (selectedKit != null) {
				try {
					// A failed enable is logged and does not stop the remaining actions.
					Kit.manager().enable(selectedKit);
				} catch (CoreException e1) {
					Activator.reporter.logError("failed to auto-enable kit: " + selectedKit, e1); //$NON-NLS-1$
				}
			}
			if (selectedPart != null) {
				try {
					Part.manager().enable(selectedPart);
				} catch (CoreException e1) {
					Activator.reporter.logError("failed to auto-enable part: " + selectedPart, e1); //$NON-NLS-1$
				}
			}
		}
		
		// Set the global selection of kits and MCUs if valid
		if (selectedKit != null)
			Kit.manager().setDefaultSelection(selectedKit);
		if (selectedPart != null)
			Part.manager().setDefaultSelection(selectedPart);
				
		// Now set the global active device selection
		if (selectedDevice != null && params.isSaveSelectedDevice())
			DeviceSelectorManager.INSTANCE.setSelectedDevice(selectedDevice);
	}

	/**
	 * Run the post-selection actions before closing the dialog.
	 */
	@Override
	protected void okPressed() {
		// Runs before super.okPressed() closes the dialog, while the selection fields are still
		// set.
		postDeviceSelectionActions();
		super.okPressed();
	}
	
	/**
	 * Re-validate the currently selected device and update the status
	 */
	@Override
	protected void refreshStatus() {
		// Can be called before the composite exists or after it is disposed.
		if (deviceComposite == null || deviceComposite.isDisposed())
			return;

		updateDevice(deviceComposite.getSelectedDevice(), 
				new DeviceValidationResults(params, deviceComposite.getSelectedDevice()));
		
		deviceComposite.layout(true, true);
		getShell().layout();
	}
	
	
	/**
	 * Take a device and update all references and the UI to reflect the current properties of this device
	 * Call on a UI thread only
	 */
	protected void updateDevice(IDevice fdev, DeviceValidationResults results)
	{
		// Adapts the foundation device to the tcf device. If adaptation yields nothing,
		// selectedDevice becomes null.
		com.pelnelio.ide.internal.api.tcf.core.IDevice dev = fdev != null
				? fdev.getAdapter(com.pelnelio.ide.internal.api.tcf.core.IDevice.class)
				: null;
		// This status applies only when no validation results were passed in.
		IStatus status = Activator.reporter.newErrorStatus("No device selected");  //$NON-NLS-1$
		selectedDevice = dev;
		
		if (results != null)
		{
			status = results.getStatus();
			detectedKits = results.getDetectedKits();
			detectedParts = results.getDetectedParts();
			// The first detected kit and part become the selection.
			selectedKit = (detectedKits != null && detectedKits.length > 0) ? detectedKits[0] : null;
			selectedPart = (detectedParts != null && detectedParts.length > 0) ? detectedParts[0] : null;
		}
		else
		{
			selectedKit = null;
			selectedPart = null;
			detectedKits = null;
			detectedParts = null;
		}	

		boolean enableOk = true;
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null)
		{
			// OK is enabled for OK, INFO and WARNING, and disabled for ERROR and CANCEL. Before
			// the button bar exists only the status line is updated.
			enableOk = status.isOK() || status.getSeverity() == IStatus.WARNING || status.getSeverity() == IStatus.INFO;
			okButton.setEnabled(enableOk);
		}		
		
		statusLineArea.updateStatus(status);
	}
}
