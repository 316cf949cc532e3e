package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.custom.StatusLineArea;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Base dialog for picking a device. Subclasses build the device list and the status refresh. The
 * chosen device, kit and part are left in the protected output fields.
 */
public abstract class BaseDeviceDetectorDialog extends Dialog {
	private static final int MIN_SIZE_X = 500;
	private static final int MIN_SIZE_Y = 500;
	
	/**
	 * The currently alive {@link BaseDeviceDetectorDialog}.
	 */
	static protected BaseDeviceDetectorDialog current;
	
	/** 
	 * Get the current alive {@link BaseDeviceDetectorDialog}
	 * @return
	 */
	public static BaseDeviceDetectorDialog getCurrent()
	{
		// A dialog counts as current only while its shell exists and is not disposed. Otherwise
		// the stale reference is cleared, so a closed dialog is never returned.
		if (current != null && current.getShell() != null && !current.getShell().isDisposed())
			return current; 
		
		current = null;
		return null;
	}

	// Params that tell the selecting dialog what to look for, and how to select a default device
	protected DeviceDetectionParams params;
	protected BaseDeviceSelectionComposite deviceComposite;
	protected StatusLineArea statusLineArea;

	// The output values 
	protected IDevice selectedDevice;
	protected IKitDescriptor selectedKit;
	protected IPartDescriptor selectedPart;
	protected IKitDescriptor[] detectedKits;
	protected IPartDescriptor[] detectedParts;

	public BaseDeviceDetectorDialog(Shell parent,
			DeviceDetectionParams deviceDetectionParams) {
		super(parent);
		// RESIZE is added to the inherited style bits rather than replacing them.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		params = deviceDetectionParams;
	}

	public BaseDeviceDetectorDialog(Shell parent) {
		this(parent, null);
	}

	/**
	 * Call this method if you wish for this dialog to be non-blocking/modeless
	 */
	public void setModeless()
	{
		// Clears all three modality bits. With blocking off, open() returns at once instead of
		// waiting for the dialog to close.
		setShellStyle(getShellStyle() &
				~(SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL));
		setBlockOnOpen(false);
	}
	
	/**
	 * Set the {@link DeviceDetectionParams} to use for this dialog. Must be called before {@link #open()}.
	 * @param deviceDetectionParams the params for this dialog
	 */
	public void setDeviceDetectionParams(DeviceDetectionParams deviceDetectionParams)
	{
		params = deviceDetectionParams;
	}

	@Override
	protected int getDialogBoundsStrategy() {
		// Only the size is persisted between sessions, not the location.
		return DIALOG_PERSISTSIZE;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return Activator.getDefault()
				.getDialogSettings();
	}

	@Override
	protected Point getInitialSize() {
		// A stored size counts only if both width and height parse as ints; getInt throws
		// NumberFormatException when a key is missing. With no stored size the dialog opens at
		// 500x500.
		boolean isDefault = true;
		IDialogSettings settings = getDialogBoundsSettings();
		if (settings != null) {
			try {
				@SuppressWarnings("unused")
				int x = settings.getInt("DIALOG_WIDTH"); //$NON-NLS-1$
				@SuppressWarnings("unused")
				int y = settings.getInt("DIALOG_HEIGHT"); //$NON-NLS-1$
				isDefault = false;
			} catch (NumberFormatException e) {
				// Ignore
			}
		}

		if (isDefault) {
			return new Point(MIN_SIZE_X, MIN_SIZE_Y);
		}

		Point size = super.getInitialSize();
		// A stored size is kept but raised to the minimum on each axis. For example, 400x700
		// becomes 500x700.
		if (size != null && size.x >= MIN_SIZE_X && size.y >= MIN_SIZE_Y) {
			return size;
		}

		return new Point(Math.max(MIN_SIZE_X, size.x), Math.max(size.y,
				MIN_SIZE_Y));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("BaseDeviceDetectorDialog.textDeviceDetection")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);

		// Do some input checking
		if (params == null)
			throw new IllegalStateException("#setDeviceDetectionParams must be called"); //$NON-NLS-1$

		// At least one selection criterion is required: kit, MCU, or a device filter.
		if (!params.isSelectKit() && !params.isSelectMCU()
				&& params.getDeviceFilter() == null)
			throw new IllegalStateException(
					"need either #selectKit(true) or #selectMCU(true) or #setDeviceFilter(...)"); //$NON-NLS-1$

		// The subclass must assign deviceComposite here, before layout data is applied to it. A
		// device given to setDevice() before open() is pushed into the list at this point.
		createDeviceComposite(result);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(deviceComposite);
		if (selectedDevice != null)
			deviceComposite.setSelectedDevice(selectedDevice.getDevice());

		// JFace builds the button bar after this area, so refreshStatus() can rely on
		// statusLineArea already existing.
		statusLineArea = new StatusLineArea(result);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(statusLineArea);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.pelnelio.ide.tcf.ui.device_detector_dialog"); //$NON-NLS-1$
		return result;
	}

	
	/**
	 * Create the main composite of the dialog. Different sub-classes can implement this differently
	 * @param parent
	 */
	protected abstract void createDeviceComposite(Composite parent);


	/**
	 * Get the instructions message for the dialog.
	 * @return
	 */
	protected String getInstructions() {
		String msg = params.getInstructions();
		msg = msg
				+ "\n\n" + Messages.getString("BaseDeviceDetectorDialog.textConnectDeviceInstruction"); //$NON-NLS-1$ //$NON-NLS-2$
		return msg;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);

		// Now update the status
		refreshStatus();
		return control;
	}

	/**
	 * Refresh the status message and update validation results
	 */
	protected abstract void refreshStatus();

	/**
	 * Get the selected device.
	 * @return The device object that corresponds to the user selection. If the user has not made a selection then this method will return null. If the user has made an invalid selection, then only the status object will return an invalid status.
	 */
	public IDevice getDevice() {
		return selectedDevice;
	}

	/**
	 * Use a pre-defined device object, not necessarily present, to select (optional)
	 * @param device
	 */
	public void setDevice(IDevice device) {
		// Before the dialog area exists, the device is only stored; createDialogArea applies it
		// later.
		this.selectedDevice = device;
		if (deviceComposite != null && device != null)
			deviceComposite.setSelectedDevice(device.getDevice());
	}

	@Override
	public int open() {
		// Registered before super.open(), so getCurrent() works while a blocking open() is still
		// waiting.
		current = this;
		return super.open();
	}
	
	@Override
	protected void buttonPressed(int buttonId)
	{
		try {
			// Any button press clears the current dialog, even if the inherited handling throws.
			super.buttonPressed(buttonId);
		}
		finally
		{
			current = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		if (current == this)
			current = null;
		super.finalize();
	}
}
