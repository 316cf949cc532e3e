/*
 * Shows detected devices in a bordered, scrollable checkbox table that allows multiple selection.
 * The table is limited to debug adapter devices, labelled by their compatibility with the
 * detection parameters, sorted, and shows locator status. The device composite's action buttons
 * are placed in a right-aligned row below the table. Selection changes are converted from
 * foundation devices to TCF devices through getAdapter and passed to the callback, and a
 * double-click is passed on as completed.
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

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides composite that presents detected devices in a table that allows
 * multiple device selection.
 *  
 */
public class MultiDeviceSelectionComposite extends BaseDeviceSelectionComposite implements IDeviceSelectionListener {
	
	public interface MultiDeviceSelectionCompositeCallback {
		public void devicesChanged(com.pelnelio.ide.internal.api.tcf.core.IDevice[] devices);
		public void completed();
	}

	/**
	 * doubleClicked and selectionChanged use this without a null check, so a null callback throws
	 * NullPointerException on the first such event.
	 */
	MultiDeviceSelectionCompositeCallback callback;

	public MultiDeviceSelectionComposite(Composite parent, String labelText, DeviceDetectionParams params, 
		MultiDeviceSelectionCompositeCallback callback) {
		super(parent, labelText, params);
		this.callback = callback;
	}

	
	@Override
	protected BaseDeviceComposite createDeviceComposite(Composite parent) {
		
		BaseDeviceComposite c = new DeviceComposite(parent, SWT.NONE, 
				DeviceCompositeConfiguration.as(DeviceCompositeConfiguration.Type.CHECKBOX_TABLE).multiSelection().withViewerStyle(SWT.BORDER | SWT.V_SCROLL)) {
	
			@Override
			protected DeviceViewerConfiguration createConfiguration() {
			
				// Starts from the base configuration and adds the type filter, compatibility
				// labels, comparator and locator status.
				return super.createConfiguration()
					.withDeviceTypes(new CoreDeviceTokens.DeviceType[] { CoreDeviceTypes.DEBUG_ADAPTER })
					.withLabelProvider(new DeviceCompatibilityLabelProvider(MultiDeviceSelectionComposite.this.params))
					.withComparator(new DeviceViewerComparator())
					.showLocatorStatus();
			}
			
			@Override
			protected void configureUI() {
				// Runs the base setup first. The cast to TableViewer matches the CHECKBOX_TABLE
				// type requested above.
				super.configureUI();
				((TableViewer) deviceViewer).getTable().setLinesVisible(true);
			}
		};
		
		c.addDeviceSelectionListener(this);
		
		// A separate two-column, equal-width composite in the same parent, aligned right and top,
		// into which the device composite adds its buttons.
		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true)
			.margins(6, 0).applyTo(buttonsComposite);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(buttonsComposite);
		c.createButtons(buttonsComposite);
		
		return c;
	}

	@Override
	public void doubleClicked(IDevice device) {
		callback.completed();
	}
	
	/** 
	 * Listen to the base composite to detect when the selections have changed
	 * 
	 * @see com.pelnelio.foundation.device.widget.IDeviceSelectionListener
	 */
	@Override
	public void selectionChanged(IDevice[] devices) {
		// Devices without a TCF adapter are dropped, so the array can be shorter than the
		// selection: three checked devices, one of them without an adapter, give two.
		List<com.pelnelio.ide.internal.api.tcf.core.IDevice> tcfDevs = new ArrayList<com.pelnelio.ide.internal.api.tcf.core.IDevice>();
		for (IDevice device : devices) {
			com.pelnelio.ide.internal.api.tcf.core.IDevice tcfDev = device.getAdapter(com.pelnelio.ide.internal.api.tcf.core.IDevice.class);
			if (tcfDev != null) {
				tcfDevs.add(tcfDev);
			}
		}
		callback.devicesChanged(tcfDevs.toArray(new com.pelnelio.ide.internal.api.tcf.core.IDevice[tcfDevs.size()]));
	}


	/**
	 * @param devices the devices to check, null clears the selection
	 */
	public void setCheckedDevices(com.pelnelio.foundation.device.IDevice[] devices) {
		// Does nothing before the table exists; null is turned into an empty array, which clears
		// every check.
		if (deviceComposite != null) {
			if (devices != null) {
				deviceComposite.setSelectedDevices(devices);
			} else {
				deviceComposite.setSelectedDevices(new com.pelnelio.foundation.device.IDevice[0]);
			}
		}
	}
	

}
