/*
 * Base for modeless, resizable configuration dialogs bound to one device, keeping both a
 * detection-side device (sdevice) and its foundation device (fdevice). While the dialog area
 * exists, a device-manager listener watches that foundation device and rebuilds a two-column table
 * of adapter details on the display thread. Long work goes through run(), which counts active
 * operations, disables OK and Cancel and shows the progress part while any are running; close and
 * cancel only request cancellation until the count returns to zero. A static instance field lets
 * open() close a still-open previous dialog. Subclasses must create progressPart and call
 * createInfoSection when they build their area.
 */
package com.pelnelio.ide.internal.api.tcf.ui.config;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseConfigurationDialog extends Dialog {

	/**
	 * Most recently opened dialog. open() closes its shell if it is still open, and buttonPressed
	 * clears it.
	 */
	protected static BaseConfigurationDialog instance;

	protected ProgressMonitorPart progressPart;
	/**
	 * Count of run() calls in progress. Because ModalContext keeps the event loop running, a
	 * nested call can push it above one.
	 */
	protected int activeRunningOperations;
	private Composite infoTable;
	/**
	 * Labels made by addDetail; doUpdateDetails disposes and clears them first, so each rebuild
	 * shows only current details.
	 */
	private List<Control> detailControls;
	private IDeviceManagerListener listener;
	protected IDevice sdevice;
	/**
	 * Compared by reference in the listener; updateDetails replaces it and derives sdevice from
	 * it.
	 */
	protected com.pelnelio.foundation.device.IDevice fdevice;

	public BaseConfigurationDialog(Shell parent, IDevice device) throws CoreException {
		super(parent);
		sdevice = device;
		fdevice = sdevice.getDevice();
		// Removing APPLICATION_MODAL and adding MODELESS keeps the rest of the workbench usable;
		// with setBlockOnOpen(false), open() returns at once.
		setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS | SWT.RESIZE);
		setBlockOnOpen(false);
		detailControls = new ArrayList<>();
		// Only events whose device is the same object as fdevice are handled; add, update and
		// remove all cause a full refresh.
		listener = new IDeviceManagerListener() {
			@Override
			public void deviceUpdate(com.pelnelio.foundation.device.IDevice device) {
				if (fdevice == device) {
					updateDetails(device);
				}
			}
			@Override
			public void deviceRemoved(com.pelnelio.foundation.device.IDevice device) {
				if (fdevice == device) {
					updateDetails(device);
				}
			}
			@Override
			public void deviceAdded(com.pelnelio.foundation.device.IDevice device) {
				if (fdevice == device) {
					updateDetails(device);
				}
			}
		};
	}

	/**
	 * Return settings for bounds of this dialog.
	 */
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings top = Activator.getDefault().getDialogSettings();
		// The section is keyed by the concrete subclass's simple name, so each dialog type keeps
		// its own stored location and size.
		return DialogSettings.getOrCreateSection(top, getClass().getSimpleName());
	}

	@Override
	protected int getDialogBoundsStrategy() {
		return DIALOG_PERSISTLOCATION | DIALOG_PERSISTSIZE;
	}

	/**
	 * Get the initial size of the dialog. Make sure it has a minimum size
	 * that's reasonable.
	 */
	@Override
	protected Point getInitialSize() {
		// Each dimension is raised to at least 400 on its own, e.g. a computed 350x520 becomes
		// 400x520.
		Point sz = super.getInitialSize();
		if (sz.x < 400)
			sz.x = 400;
		if (sz.y < 400)
			sz.y = 400;
		return sz;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The listener is removed when this area is disposed, so it never outlives the widgets it
		// updates.
		DeviceManager.instance().addDeviceManagerListener(listener);
		Control c = super.createDialogArea(parent);
		c.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				DeviceManager.instance().removeDeviceManagerListener(listener);
			}
		});

		return c;
	}

	protected void createInfoSection(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("BaseConfigurationDialog.labelAdapterDetails"));
		label.setFont(JFaceResources.getBannerFont());

		infoTable = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 6).applyTo(infoTable);
		// infoTable has to exist before the posted refresh runs; addDetail skips the table if it
		// is null or disposed.
		this.updateDetails(fdevice);
	}

	/**
	 * Called by device listener
	 * @param device
	 */
	public void updateDetails(com.pelnelio.foundation.device.IDevice device) {
		this.fdevice = device;
		// The device is refreshed on the calling thread, which may be the listener's thread.
		// Widget work is deferred to the display thread and dropped if the shell is gone by then.
		sdevice = IDetectionManager.INSTANCE.refreshDevice(device);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				doUpdateDetails();
			}
		});
	}

	protected void doUpdateDetails() {
		// Rows are rebuilt in this order: serial number, then host name or IP address, then
		// vendor, then product. Any null value is omitted.
		IDebugAdapterContext ada = sdevice != null ? sdevice.getDebugAdapter() : null;

		// clear old details
		for (Control control : detailControls) {
			control.dispose();
		}
		detailControls.clear();

		if (ada == null) {
			addDetail(infoTable, Messages.getString("BaseConfigurationDialog.labelNoAdapterDetected"), "");
			getShell().layout(true, true);
			return;
		}

		ISLSService.Context conn = IContextTree.INSTANCE.getContext(ada.getParentID());
		String sn = (String) ada.getProperty("SerialNumber");
		// "-1" counts as no serial number. For example, serial "123" with a connection shows
		// serial, vendor and product. Without a serial, it shows the host name, or the address if
		// the host name is missing, before vendor and product.
		if (sn == null || "-1".equals(sn))
			sn = null;
		else
			addDetail(infoTable, Messages.getString("BaseConfigurationDialog.labelSerialNumber"), sn);
		if (conn != null) {
			if (sn == null) {
				String hostName = (String) conn.getProperty("HostName");
				if (hostName != null) {
					addDetail(infoTable, Messages.getString("BaseConfigurationDialog.labelHostName"), hostName);
				}
				else {
					String ipAddr = (String) conn.getProperty("Address");
					if (ipAddr != null) {
						addDetail(infoTable, Messages.getString("BaseConfigurationDialog.labelIPAddress"), ipAddr);
					}
				}
			}
			addDetail(infoTable, Messages.getString("BaseConfigurationDialog.labelVendor"), conn.getProperty("Vendor"));
		}
		addDetail(infoTable, Messages.getString("BaseConfigurationDialog.labelProduct"),  ada.getProperty("Product"));
		getShell().layout(true, true);
	}

	protected void addDetail(Composite table, String string, Object property) {
		// Skipping null values keeps rows paired, so keys stay in column one of the two-column
		// grid.
		if (property == null) {
			return;
		}

		if (table != null && !table.isDisposed()) {
			Label key = new Label(table, SWT.WRAP);
			key.setText(string);
			key.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
			this.detailControls.add(key);
			Label value = new Label(table, SWT.WRAP);
			value.setText(property.toString());
			detailControls.add(value);
			// The key is indented and the value fills its cell.
			LayoutUtils.createIndented(value).applyTo(key);
			GridDataFactory.fillDefaults().applyTo(value);
		}
	}

	@Override
	public boolean close() {
		// don't close until async links have finished.
		if( activeRunningOperations > 0 ) {
			// Cancellation is only requested; returning false keeps the dialog open until the
			// running operation stops.
			progressPart.setCanceled(true);
			return false;
		}
		else {
			return super.close();
		}
	}

	@Override
	protected void cancelPressed() {
		// don't close until async links have finished.
		if( activeRunningOperations > 0 ) {
			// As in close(), Cancel only signals the running operation while operations are
			// active.
			progressPart.setCanceled(true);
		}
		else {
			super.cancelPressed();
		}
	}

	private void setButtonsEnabled(boolean enabled) {
		for (int id : new int[] { IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID }) {
			Button button = getButton(id);
			if( button != null )
				button.setEnabled(enabled);
		}
	}

	/**
	 * Gives the first column of each child composite a width hint of a quarter of the shell width.
	 * Note that with SWT, doing this might just have bigger problems as there's no way
	 * to know how much the width hint is covering up.
	 */
	protected void fixupLayout() {
		Composite area = (Composite) getDialogArea();
		boolean changed = false;
		// The first-column width is a quarter of the current shell width, e.g. 250 for a
		// 1000-pixel shell.
		int maxWidth = getShell().getSize().x / 4;

		for (Control comp : area.getChildren()) {
			int column = 0;
			if (comp instanceof Composite) {
				if( comp == progressPart ) {
					// Reaching the progress part stops the scan, so it and any later children are
					// left alone.
					break;
				}
				for (Control kid : ((Composite)comp).getChildren()) {
					GridData data = (GridData) kid.getLayoutData();
					if( data == null ) {
						// A child without layout data gets default GridData so that a width hint
						// can be set on it.
						data = GridDataFactory.fillDefaults().create();
						kid.setLayoutData(data);
					}

					if( column == 0 && data.horizontalSpan == 1 && data.widthHint != maxWidth ) {
						// The hint is reduced by the indent, e.g. 250 - 20 = 230 for an indented
						// key.
						data.widthHint = maxWidth - data.horizontalIndent;
						changed = true;
					}
					// Tracks the column in a two-column grid: a span-1 child toggles between 0 and
					// 1, and a span-2 child leaves it unchanged.
					column = (column + data.horizontalSpan) & 1;
				}
			}
		}

		if (changed) {
			((Composite)getDialogArea()).layout(true, true);
		}
	}

	@Override
	public int open() {
		// Only one of these dialogs stays open: any earlier open instance is closed first.
		if (instance != null && instance.getShell() != null && !instance.getShell().isDisposed()) {
			instance.getShell().close();
		}
		instance = this;
		return super.open();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if( progressPart != null && !progressPart.isDisposed() ) {
			// Any running operation is asked to cancel before the button's normal handling.
			progressPart.setCanceled(true);
		}
		super.buttonPressed(buttonId);
		instance = null;
	}

	/**
	 * Run this operation.
	 * @param op
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	public void run( IRunnableWithProgress op ) throws InvocationTargetException, InterruptedException {
		if( getShell() == null || getShell().isDisposed() ) {
			// Throws InterruptedException when there is no live shell to show progress in.
			throw new InterruptedException();
		}
		try {
			// The post-increment means only the outermost call disables buttons, shows progress
			// and attaches the Cancel button.
			if( activeRunningOperations++ == 0 ) {
				setButtonsEnabled(false);
				LayoutUtils.setVisibleAndIncluded(progressPart, true);
				progressPart.setEnabled(true);
				progressPart.attachToCancelComponent(getButton(IDialogConstants.CANCEL_ID));
			}

			// The operation runs forked, on another thread, while this thread keeps dispatching
			// events; progress and cancellation go through progressPart.
			ModalContext.run(op, true, progressPart, getShell().getDisplay());
		}
		finally {
			// The finally block keeps the count balanced on exceptions. The last call to finish
			// restores the buttons and hides progress, unless the part is already disposed.
			if( --activeRunningOperations == 0 ) {
				setButtonsEnabled(true);
				if( ! progressPart.isDisposed() ) {
					progressPart.removeFromCancelComponent(getButton(IDialogConstants.CANCEL_ID));
					LayoutUtils.setVisibleAndIncluded(progressPart, false);
				}
			}
		}
	}

	protected static void reportError(Throwable t, String label) {
		// Only one layer of ExecutionException is unwrapped before the error is logged and shown.
		if(t instanceof ExecutionException) {
			t = t.getCause();
		}
		Activator.reporter.logAndShowError(label, t);
	}

	public com.pelnelio.foundation.device.IDevice getDevice() {
		return fdevice;
	}

	public IDevice getStudioDevice() {
		return sdevice;
	}
}
