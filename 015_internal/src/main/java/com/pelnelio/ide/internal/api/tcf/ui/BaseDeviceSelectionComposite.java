/*
 * Builds a device selection panel: an instruction label that wraps, a refresh button with a
 * drop-down arrow beside it, and below them a device list that a subclass supplies through
 * createDeviceComposite. The constructor stores the detection params and then calls createUI, so
 * subclass hooks called from createUI run before the subclass constructor body. The selected
 * device is kept in a field, and setSelectedDevice also pushes it into the list widget. The
 * refresh button starts a background job that refreshes debug adapters and then runs the locators
 * once.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;
import com.pelnelio.foundation.device.widget.BaseDeviceComposite;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public abstract class  BaseDeviceSelectionComposite extends Composite {

	/**
	 * Detection params passed to the constructor; may reach subclass hooks such as a label
	 * provider built inside createDeviceComposite.
	 */
	protected DeviceDetectionParams params;
	protected BaseDeviceComposite deviceComposite;
	protected IDevice selectedDevice;

	public BaseDeviceSelectionComposite(Composite parent, String labelText, DeviceDetectionParams params) {
		super(parent, SWT.NONE);
		// Must be assigned before createUI, because subclass overrides of createDeviceComposite
		// can read params while the list is being built.
		this.params = params;

		createUI(labelText);
	}

	protected void createUI(String labelText) {
		GridLayoutFactory.fillDefaults().applyTo(this);

		// Create a panel for the label and refresh button
		Composite labelAndButton = new Composite(this, SWT.NONE);
		// Two columns: the wrapping label fills and stretches in the first, and the button
		// composite sits in the second.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labelAndButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labelAndButton);

		// Create a label
		Label label = new Label(labelAndButton, SWT.WRAP);
		label.setText(labelText);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

		// Create a refresh button
		Composite button = createRefreshButton(labelAndButton);
		// Aligned to the end and bottom of its cell, so the buttons stay at the right and line up
		// with the last line of a label that wraps onto several lines.
		GridDataFactory.swtDefaults().grab(false, false).align(SWT.END, SWT.BOTTOM).applyTo(button);

		deviceComposite = createDeviceComposite(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(deviceComposite);
		// Gives the device list's own control keyboard focus once the whole panel exists.
		deviceComposite.getControl().setFocus();
	}

	/**
	 * Create a new instance of a subclass of {@link BaseDeviceComposite}
	 * @param parent
	 * @return
	 */
	protected abstract BaseDeviceComposite createDeviceComposite(Composite parent);

	/**
	 * Create a refresh button control.
	 * @param composite The parent composite.
	 * @return A composite for the button(s).
	 */
	protected Composite createRefreshButton(Composite composite) {
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		// Two columns with no margins and 5 pixels of horizontal spacing between the refresh
		// button and the arrow button.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0,0).spacing(5, 0).applyTo(buttonComposite);

		// Main refresh button
		final Button refreshButton = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
		refreshButton.setImage(Activator.getImage("icons/refresh-small.gif"));  //$NON-NLS-1$
		refreshButton.setToolTipText(Messages.getString("BaseDeviceSelectionComposite.tooltipManualRefresh")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(true, true).applyTo(refreshButton);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			// Refers to the running job; the done listener resets it to null.
			Job refreshJob;

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button stays disabled until the job's done listener re-enables it, so
				// repeated clicks cannot start overlapping refreshes.
				refreshButton.setEnabled(false);
				refreshJob = new Job(Messages.getString("BaseDeviceSelectionComposite.jobRefreshDevices")) { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						IDevice[] allDevs = DeviceManager.instance().devices();
						for (IDevice dev : allDevs) {
							// Only devices of the debug adapter type are refreshed, compared by
							// identity with the type constant. Of those, a device is skipped only
							// when its PROTECT_FROM_LOCATOR_UPDATES property is Boolean TRUE; a
							// missing or false value lets the refresh go ahead.
							if (dev.properties().get(CoreDeviceTokens.TYPE) == CoreDeviceTypes.DEBUG_ADAPTER) {
								if (Boolean.TRUE.equals(dev.properties().get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES)) == false) {
									DeviceManager.instance().refresh(dev);
								}
							}
						}

						// The locators are run once after the per-adapter refreshes, and the job
						// reports OK whatever they find.
						DeviceLocatorManager.instance().runLocatorsOnce();
						monitor.done();
						return Status.OK_STATUS;
					}
				};
				refreshJob.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						refreshJob = null;

						// done may be called off the UI thread, so re-enabling goes through
						// asyncExec, and the disposal check covers a panel closed while the job
						// was running.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!refreshButton.isDisposed())
									refreshButton.setEnabled(true);
							}
						});
					}
				});
				refreshJob.schedule();
			}
		});

		// Down-arrow menu button
		final Button menuButton = new Button(buttonComposite, SWT.ARROW | SWT.DOWN);
		GridDataFactory.swtDefaults().grab(false, true).align(SWT.END, SWT.CENTER).applyTo(menuButton);
		menuButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new menu is built on each click and filled with the auto-refresh items. It is
				// shown using the refresh button's x position and its height as the y offset.
				Menu menu = new Menu(menuButton);
				DeviceSelectionUIUtils.addAutoRefreshMenuItems(menu);
				SWTUtils.runMenu(refreshButton, refreshButton.getLocation().x, refreshButton.getSize().y, menu);
			}
		});

		return buttonComposite;
	}

	/** 
	 * If you had set the initial selection before the tables were loaded and put there, then you can get the selection
	 * from this getter method once the entire dialog is done loading and configured by the user. 
	 */
	public IDevice getSelectedDevice() {
		return selectedDevice;
	}

	/**
	 * Set the selected device to be this value
	 * @param selectedDevice the device
	 */
	public void setSelectedDevice(IDevice selectedDevice) {
		this.selectedDevice = selectedDevice;

		// Also set it for the viewer
		if (deviceComposite != null) {
			// A null device clears the list's selection with an empty array rather than passing
			// null. Before the list has been created, only the field is updated.
			if (selectedDevice != null)
				deviceComposite.setSelectedDevices(new IDevice [] { selectedDevice });
			else
				deviceComposite.setSelectedDevices(new IDevice [] {});
		}
	}
}
