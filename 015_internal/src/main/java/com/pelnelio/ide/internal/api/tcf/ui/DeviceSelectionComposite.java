/*
 * Fills the base selection panel with a single-selection, bordered, scrolling table that lists
 * only debug adapters and uses grid lines and the compatibility label provider. Each selection
 * change validates the chosen device against the params and reports the device and its results to
 * the callback, and a double-click reports completion. The callback field is assigned only after
 * the base constructor has built the UI and attached the selection listener.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;
import com.pelnelio.foundation.device.ui.DeviceViewerComparator;
import com.pelnelio.foundation.device.ui.DeviceViewerConfiguration;
import com.pelnelio.foundation.device.widget.BaseDeviceComposite;
import com.pelnelio.foundation.device.widget.DeviceComposite;
import com.pelnelio.foundation.device.widget.DeviceCompositeConfiguration;
import com.pelnelio.foundation.device.widget.IDeviceSelectionListener;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceValidationResults;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DeviceSelectionComposite extends BaseDeviceSelectionComposite {
	
	public interface DeviceSelectionCompositeCallback
	{
		/**
		 * Notify of change in the device selection
		 * 
		 * @param dev The device that is selected and whose results have changed
		 * @param results The validation result
		 */
		void deviceChanged(IDevice dev, DeviceValidationResults results);
		
		/**
		 * Called when the selection has been completed and no further states will change.
		 */
		abstract void completed();		
	}

	DeviceSelectionCompositeCallback callback;
	
	public DeviceSelectionComposite(Composite parent, String labelText, DeviceDetectionParams params, DeviceSelectionCompositeCallback callback) {
		super(parent, labelText, params);
		this.callback = callback;
	}

	@Override
	protected BaseDeviceComposite createDeviceComposite(Composite parent)
	{
		return new DeviceComposite(parent, SWT.NONE, DeviceCompositeConfiguration.as(DeviceCompositeConfiguration.Type.TABLE).singleSelection().withViewerStyle(SWT.BORDER | SWT.V_SCROLL ))	{
				@Override
				protected DeviceViewerConfiguration createConfiguration() {
					// Restricts rows to debug adapters, styles them by compatibility with this
					// composite's params, sorts them, and shows each device's locator status.
					return super.createConfiguration()
							.withDeviceTypes(new CoreDeviceTokens.DeviceType [] { CoreDeviceTypes.DEBUG_ADAPTER })
							.withLabelProvider(new DeviceCompatibilityLabelProvider(DeviceSelectionComposite.this.params))
							.withComparator(new DeviceViewerComparator())
							.showLocatorStatus();
				}
				
				/**
				 * Called once the main components have been created
				 */
				@Override
				protected void configureUI()
				{
					super.configureUI();
					// Show grid lines in the table
					((TableViewer) deviceViewer).getTable().setLinesVisible(true);
				}
			};
	}

	@Override
	protected void createUI(String labelText) {
		// The base call creates deviceComposite, so the listener can only be attached after it.
		super.createUI(labelText);

		deviceComposite.addDeviceSelectionListener(new IDeviceSelectionListener() {
			@Override
			public void selectionChanged(IDevice[] devices) {
				// Only the first device is used. An empty selection becomes null, which still runs
				// validation and notifies the callback, so listeners also see a cleared selection.
				IDevice device = devices.length > 0 ? devices[0] : null;
				selectedDevice = device;
				updateDetails();
			}

			@Override
			public void doubleClicked(IDevice device) {
				callback.completed();
			}
		});
	}


	/**
	 * Returns early once disposed. Otherwise it validates selectedDevice, even when null, against
	 * params and hands both the device and the results to the callback.
	 */
	protected synchronized void updateDetails() {
		if (isDisposed())
			return;

		DeviceValidationResults results = new DeviceValidationResults(params, selectedDevice);
		callback.deviceChanged(selectedDevice, results);
	}
}
