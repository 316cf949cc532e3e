/*
 * Builds the dialog panel where a user picks a part and, for one adapter type, a target interface,
 * and where detection of the attached part can be run or forgotten. doUpdateDevice fills the UI
 * state from the device: initialize calls it once, and updateDevice reposts it whenever the device
 * manager reports a change to the device this panel was opened for. detectTarget and forgetTarget
 * run in the dialog's progress runner. Each opens an agent session, publishes a rewritten context
 * tree for the device, then polls in waitForDeviceUpdate until the device manager reports the
 * expected detected or undetected state, or 30 seconds pass. saveSettings republishes contexts
 * only when the part or interface differs from what initialize captured, then stores the
 * protect-from-locator-updates flag and saves all devices. initialize must run before the other
 * actions, since it fills the part list and enables the detect and forget buttons.
 */
package com.pelnelio.ide.internal.api.tcf.ui.config;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.foundation.device.identifier.IDeviceDomain;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens.TargetInterface;
import com.pelnelio.foundation.device.properties.types.CoreTargetInterfaces;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.tcf.services.BaseContext;
import com.pelnelio.ide.internal.api.tcf.services.DeviceSupportProxy;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.tcf.agent.detection.DeviceMCUContext;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFToDeviceConverter;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/** UI composite that allows user to select part and target interface, detect devices, auto-refresh, and other
 * device settings.
 */
class DeviceTargetConfigurationComposite extends Composite {
	/**
	 * Text shown for the placeholder part entry; doUpdateDevice sets it to "No Part" or
	 * "(Unsupported)" before refreshing that entry.
	 */
	private String missingPartMsg = "No Part";
	/**
	 * Placeholder at the head of the part list; its toString reads missingPartMsg each time it is
	 * asked, so refreshing the entry in the viewer shows a new message.
	 */
	private final Object MISSING_PART = new Object() {
		public String toString() {
			return missingPartMsg;
		}
	};
	/**
	 * Preference key for the toggle in the detect warning dialog; when it is true, detectTarget
	 * skips the warning and goes straight to detection.
	 */
	public static final String KEY_SUPPRESS_WARN_DETECT_TARGET = "suppressWarnDetectTarget";
	/**
	 * Debug adapter context of the dialog's device, read once at construction; its Type property
	 * decides which sections are built.
	 */
	private IDebugAdapterContext adapterContext;
	/**
	 * Stays null unless the target interface section was built, and several methods check for
	 * that.
	 */
	private ComboViewer intfCombo;
	private ComboViewer partCombo;
	private Button detectButton;
	private Label detectLabel;
	private Button forgetButton;
	private SelectTargetDialog dialog;
	/**
	 * Foundation-level device this panel tracks; every listener compares incoming devices to it by
	 * identity.
	 */
	private IDevice fdevice;
	private IDeviceManagerListener deviceManagerListener;
	private IPartDescriptor currentPart;
	private HardwareDeviceTokens.TargetInterface currentTargetInterface;
	/**
	 * Part and interface captured at the end of initialize; saveSettings compares them to the
	 * current values to decide whether contexts must be republished.
	 */
	private IPartDescriptor originalPart;
	private HardwareDeviceTokens.TargetInterface originalTargetInterface;
	private Button protectFromUpdatesButton;
	/**
	 * Checkbox value, seeded from the device's PROTECT_FROM_LOCATOR_UPDATES property and written
	 * back to the device only by saveSettings.
	 */
	private boolean protectFromLocatorUpdatesSetting;
	/**
	 * Gates the device manager listener; only the interface section exposes a checkbox for it, so
	 * for other adapters it stays true.
	 */
	private boolean isAutoRefreshParts = true;

	/**
	 * Delegates to the dialog on every call, so callers see null once the dialog no longer holds a
	 * device.
	 */
	public com.pelnelio.ide.internal.api.tcf.core.IDevice fetchDevice() {
		return dialog.getStudioDevice();
	}

	protected boolean isAutoRefreshParts() {
		return isAutoRefreshParts;
	}

	public DeviceTargetConfigurationComposite(SelectTargetDialog dialog, Composite parent, int style, IDevice device) {
		super(parent, style);
		this.dialog = dialog;
		this.fdevice = device;
		// The dialog must already hold a device with a debug adapter, since the adapter is read
		// here before any null check.
		adapterContext = fetchDevice().getDebugAdapter();
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 6).applyTo(this);
		createPartSection(this);
		// Only when the adapter Type equals this literal is the interface section built, and that
		// section appends the detect controls itself; other adapters get the detect controls
		// alone.
		if ("J-Link".equals(adapterContext.getProperty("Type")))
			createTargetInterfaceSection(this);
		else
			addDetectUI(this);

		// Add device manager listener
		deviceManagerListener = new IDeviceManagerListener() {
			@Override
			public void deviceUpdate(IDevice device) {
				// All three callbacks behave the same way: they act only for the tracked device
				// and only while auto-refresh is on, and then just post a UI refresh.
				if (device == fdevice) {
					if (isAutoRefreshParts())
						updateDevice();
				}
			}

			@Override
			public void deviceRemoved(IDevice device) {
				if (device == fdevice) {
					if (isAutoRefreshParts())
						updateDevice();
				}
			}

			@Override
			public void deviceAdded(IDevice device) {
				if (device == fdevice) {
					if (isAutoRefreshParts())
						updateDevice();
				}
			}
		};
		// Registered for the composite's whole life; the dispose listener below removes it so that
		// a closed dialog is no longer refreshed.
		DeviceManager.instance().addDeviceManagerListener(deviceManagerListener);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				DeviceManager.instance().removeDeviceManagerListener(deviceManagerListener);
			}
		});
	}

	/**
	 * The parent argument is unused; widgets go into this composite, whose grid has two columns,
	 * so each label is followed by its control.
	 */
	private void createPartSection(Composite parent) {
		Label label = new Label(this, SWT.WRAP);
		label.setText(Messages.getString("DeviceTargetConfigurationComposite.labelPart")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(label);
		label.setToolTipText(Messages.getString("DeviceTargetConfigurationComposite.tooltipSetDevicePart") //$NON-NLS-1$
				+ "\n" + Messages.getString("DeviceTargetConfigurationComposite.tooltipDefaultTargetInterface")); //$NON-NLS-1$ //$NON-NLS-2$
		partCombo = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partCombo.getControl());
		partCombo.setContentProvider(new ArrayContentProvider());
		partCombo.setLabelProvider(new DescribableLabelProvider());
		// Keeps currentPart in step with the combo; picking the placeholder entry sets it to null.
		partCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object el = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (el instanceof IPartDescriptor) {
					currentPart = (IPartDescriptor) el;
				} else {
					currentPart = null;
				}
			}
		});
	}

	/**
	 * Builds the interface combo, an auto-refresh checkbox and then the detect controls; it must
	 * run after createPartSection because it attaches a second listener to partCombo.
	 */
	private void createTargetInterfaceSection(Composite parent) {
		Label label = new Label(this, SWT.WRAP);
		label.setText(Messages.getString("DeviceTargetConfigurationComposite.labelTargetInterface")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(label);
		label.setToolTipText(Messages.getString("DeviceTargetConfigurationComposite.tooltipTellAdapterToTarget") //$NON-NLS-1$
				+ "\n" + Messages.getString("DeviceTargetConfigurationComposite.tooltipPartMustBeSpecified"));  //$NON-NLS-1$//$NON-NLS-2$
		intfCombo = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(intfCombo.getControl());
		intfCombo.setContentProvider(new ArrayContentProvider());
		intfCombo.setLabelProvider(new LabelProvider());
		intfCombo.setInput(CoreTargetInterfaces.values());
		// Narrows the interface choices to the selected part's defaults. With exactly one default,
		// that entry is selected at once, which also sets currentTargetInterface through the
		// listener below. Example: a part in an SWD-only branch yields one entry, SWD, and it
		// becomes selected.
		partCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object el = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (el instanceof IPartDescriptor) {
					TargetInterface[] intfs = getDefaultTargetInterfaces((IPartDescriptor) el);
					intfCombo.setInput(intfs);
					if (intfs.length == 1)
						intfCombo.setSelection(new StructuredSelection(intfs[0]));
				} else
					intfCombo.setInput(CoreTargetInterfaces.values());
			}
		});
		intfCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object el = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (el instanceof TargetInterface) {
					currentTargetInterface = (TargetInterface) el;
				} else {
					currentTargetInterface = null;
				}
			}
		});
		// Add a checkbox for enabling/disabling auto-refresh.
		// Add an anonymous label for alignment.
		new Label(this, SWT.WRAP);
		// The filler label above takes the first grid column, so the checkbox lines up with the
		// combos.
		Button autoRefreshPartsButton = new Button(this, SWT.CHECK);
		autoRefreshPartsButton.setText("Auto-refresh menus");
		autoRefreshPartsButton.setSelection(isAutoRefreshParts);
		autoRefreshPartsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget instanceof Button) {
					// Read by the device manager listener to decide whether device changes refresh
					// the menus.
					isAutoRefreshParts = ((Button) e.widget).getSelection();
				}
			}
		});

		addDetectUI(parent);
	}

	/**
	 * Both buttons start disabled; initialize enables them once the part list is filled.
	 */
	private void addDetectUI(Composite parent) {
		detectButton = new Button(parent, SWT.PUSH);
		detectButton.setEnabled(false);
		detectButton.setText(Messages.getString("DeviceTargetConfigurationComposite.buttonDetectTarget")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(detectButton);
		detectButton.setToolTipText(Messages.getString("DeviceTargetConfigurationComposite.tooltipTargetInterface")); //$NON-NLS-1$
		detectLabel = new Label(parent, SWT.WRAP);
		detectLabel.setText(""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(detectLabel);
		detectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				detectTarget();
			}// widgetSelected()
		});// new SelectionAdapter()
		forgetButton = new Button(parent, SWT.PUSH);
		forgetButton.setEnabled(false);
		forgetButton.setText(Messages.getString("DeviceTargetConfigurationComposite.buttonForgetTarget")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(forgetButton);
		forgetButton.setToolTipText(Messages.getString("DeviceTargetConfigurationComposite.tooltipResetDetectedPart")); //$NON-NLS-1$
		// This empty label fills the second column after the forget button, so the checkbox starts
		// on a new row spanning both columns.
		new Label(parent, SWT.NONE);
		forgetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				forgetTarget();
			}
		});

		protectFromUpdatesButton = new Button(parent, SWT.CHECK);
		protectFromUpdatesButton.setText(Messages.getString("DeviceTargetConfigurationComposite.textProtectFromDevice")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().span(2, 1).applyTo(protectFromUpdatesButton);
		protectFromUpdatesButton.setToolTipText(Messages.getString("DeviceTargetConfigurationComposite.tooltipRememberSettings")); //$NON-NLS-1$
		protectFromUpdatesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the field changes here; the device property is written in saveSettings.
				protectFromLocatorUpdatesSetting = protectFromUpdatesButton.getSelection();
			}
		});
	}

	/**
	 * Both steps use syncExec, so they finish before originalPart and originalTargetInterface are
	 * captured below, whichever thread calls this; curSession is not used.
	 */
	public void initialize(final IDeviceAgentSession curSession) throws CoreException {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IPartDescriptor[] parts = Part.manager().getAllDescriptors();
				// The "none" descriptor is dropped and the placeholder goes first. Example: four
				// descriptors including the none entry give three parts and an input array of
				// length four, with the placeholder at index 0.
				parts = ArrayUtils.copyAndRemove(parts, Part.manager().findDescriptor("com.pelnelio.mcu.none"));
				Object[] input = new Object[parts.length + 1];
				input[0] = MISSING_PART;
				System.arraycopy(parts, 0, input, 1, parts.length);
				partCombo.setInput(input);
				detectButton.setEnabled(true);
				forgetButton.setEnabled(true);
			}
		});

		// initialize data
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				com.pelnelio.ide.internal.api.tcf.core.IDevice dev = doUpdateDevice();
				if (dev != null) {
					// Protection is enabled only by a property of exactly Boolean TRUE; a missing
					// or other value leaves it off.
					protectFromLocatorUpdatesSetting = Boolean.TRUE.equals(dev.getDevice().properties()
							.get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES));
					protectFromUpdatesButton.setSelection(protectFromLocatorUpdatesSetting);
				}
			}
		});
		// Baseline for the change check in saveSettings.
		originalPart = currentPart;
		originalTargetInterface = currentTargetInterface;
	}// initialize()

	/**
	 * Posted with asyncExec, so device manager callbacks from any thread only queue the refresh,
	 * and the widget work runs on the display thread.
	 */
	protected void updateDevice() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				doUpdateDevice();
			}
		});
	}

	/**
	 * Resets currentPart and currentTargetInterface, then rebuilds them from the device's MCU_ID,
	 * MCU_ARCHITECTURE and TARGET_INTERFACE properties and pushes them into the combos. Returns
	 * null when the composite is disposed or the device is missing, and in those cases both values
	 * stay null.
	 */
	protected com.pelnelio.ide.internal.api.tcf.core.IDevice doUpdateDevice() {
		if (isDisposed())
			return null;
		currentPart = null;
		currentTargetInterface = null;
		com.pelnelio.ide.internal.api.tcf.core.IDevice device = fetchDevice();
		if (device == null) {
			dialog.updateDetails(null);
			return null;
		}
		dialog.updateDetails(dialog.getDevice());
		// This local shadows the field of the same name; it comes from the dialog's current
		// device.
		com.pelnelio.foundation.device.IDevice fdevice = device.getDevice();
		if (fdevice == null)
			return null;
		
		String mcuID = (String) fdevice.properties().get(HardwareDeviceTokens.MCU_ID);
		HardwareDeviceTokens.ArchitectureType arch = null;
		// An architecture property of another type is treated as unknown and passed on as null.
		try {
			arch = (HardwareDeviceTokens.ArchitectureType) fdevice
					.properties().get(HardwareDeviceTokens.MCU_ARCHITECTURE);
		} catch (ClassCastException e) {
			// architecture stays unknown
		}
		currentPart = findPartFor(mcuID, arch);
		//	Set the text shown for the missing part entry
		if (TextUtils.isEmpty(mcuID) || (currentPart != null) || mcuID.matches("(?i).*unknown.*")) {
			missingPartMsg = "No Part";
		}
		else
			missingPartMsg = "(Unsupported)";
		
		if (detectLabel != null) {
			if(!TextUtils.isEmpty(mcuID)) {		//	Is it a non-empty string?
				detectLabel.setText("Current detected part: " + mcuID);
			}
			else {								//	Empty string.
				detectLabel.setText("Part not detected");
			}
		}
		if (currentPart != null)
			partCombo.setSelection(new StructuredSelection(currentPart));
		else {
			partCombo.setSelection(new StructuredSelection(MISSING_PART));
			// Refreshing the entry makes the viewer re-read its toString, so the new
			// missingPartMsg appears.
			partCombo.refresh(MISSING_PART);
		}
		// fill in interface
		if (intfCombo != null) {
			// Stays null if the device has no stored interface; in that case the combo keeps its
			// previous selection.
			currentTargetInterface = (HardwareDeviceTokens.TargetInterface) fdevice.properties()
					.get(HardwareDeviceTokens.TARGET_INTERFACE);
			if (currentTargetInterface != null)
				intfCombo.setSelection(new StructuredSelection(currentTargetInterface));
		}
		// Lays out again in both directions so the changed label text gets room.
		layout(true, true);
		return device;
	}// doUpdateDevice()

	/**
	 * Chooses the interface list by id prefix, checked in order; ids matching no prefix get every
	 * core interface. Within the 8051 branch, an id containing C8051F0, C8051F1 or C8051F2 gives
	 * JTAG, so one containing C8051F3 falls through to C2.
	 */
	protected TargetInterface[] getDefaultTargetInterfaces(IPartDescriptor part) {
		String id = part.getId();
		if (id.startsWith("com.pelnelio.mcu.si32.efm32") || id.startsWith("com.pelnelio.mcu.si32.ezr32")
				|| id.startsWith("com.pelnelio.mcu.si32.efr32"))
			return new TargetInterface[] { CoreTargetInterfaces.SWD };
		else if (id.startsWith("com.pelnelio.mcu.si8051")) {
			// 8051 parts: JTAG for C8051F0/F1/F2, C2 for all others
			if (id.matches(".*C8051F[012].*"))
				return new TargetInterface[] { CoreTargetInterfaces.JTAG };
			return new TargetInterface[] { CoreTargetInterfaces.C2 };
		} else if (id.startsWith("com.pelnelio.mcu.si32.ember"))
			return new TargetInterface[] { CoreTargetInterfaces.JTAG };
		else if (id.startsWith("com.pelnelio.mcu.si32.p32"))
			return new TargetInterface[] { CoreTargetInterfaces.SWD };
		else 
			return CoreTargetInterfaces.values();
	}// getDefaultTargetInterfaces()

	/**
	 * Builds a throwaway memento from the detected id and the converted architecture, and lets
	 * PartUtils map it to a part descriptor, which may be null.
	 */
	private IPartDescriptor findPartFor(String mcuID, HardwareDeviceTokens.ArchitectureType arch) {
		DeviceMemento synth = new DeviceMemento();
		synth.setMCUName(mcuID);
		synth.setMCUFamily(DeviceUtils.convertArchitecture(arch));
		return PartUtils.getPartFromDeviceSelector(synth);
	}// findPartFor()

	/**
	 * Warns first, then runs detection in the dialog's progress runner, keeping both buttons
	 * disabled meanwhile.
	 */
	protected void detectTarget() {
		com.pelnelio.ide.internal.api.tcf.core.IDevice device = fetchDevice();
		String message = null;
		// The generic warning applies only when there is an interface combo and the device lacks
		// either a stored MCU_ID or a TARGET_INTERFACE; its text depends on whether an interface
		// was chosen.
		if ((intfCombo != null) && (device != null) //
				&& (((device.getDevice().properties().get(HardwareDeviceTokens.MCU_ID) == null) || (device.getDevice()
						.properties().get(HardwareDeviceTokens.TARGET_INTERFACE) == null)))) {
			if (currentTargetInterface == null) {
				message = Messages.getString("DeviceTargetConfigurationComposite.textNoTargetInterface") + "\n\n"
						+ Messages.getString("DeviceTargetConfigurationComposite.textDamageTarget");
			} else {
				message = Messages.getString("DeviceTargetConfigurationComposite.textSelectedPartofTargetDevice")
						+ "\n\n"
						+ Messages.getString("DeviceTargetConfigurationComposite.textIncorrectInterfaceDamageTarget");
			}
		}
		// 	check if device is one thats not supported with specific debugger port
		if ((device != null) && (currentTargetInterface != null)) {
			// String.valueOf turns a missing kit id into "null", which matches neither prefix. A
			// kit match combined with the c2 interface replaces any earlier message.
			String kitID = String.valueOf(device.getDevice().properties().get(HardwareDeviceTokens.KIT_ID));
			String targetIF = currentTargetInterface.id();

			if ((kitID.startsWith("BRD2100") || kitID.startsWith("BRD2001")) && "c2".equals(targetIF)) {
				message = "Selected board does not support C2 I/F.";
			}
		}
		if (message != null) {
			IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
			// With the suppress preference set, no dialog is shown and detection proceeds.
			if (!prefStore.getBoolean(KEY_SUPPRESS_WARN_DETECT_TARGET)) {
				MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(getShell(),
						Messages.getString("DeviceTargetConfigurationComposite.labelDetectTarget"), //$NON-NLS-1$
						message, Messages.getString("DeviceTargetConfigurationComposite.textWarnAgain"), false, //$NON-NLS-1$
						prefStore, KEY_SUPPRESS_WARN_DETECT_TARGET);
				// Cancel aborts before any button is disabled; on OK the toggle state is stored so
				// later attempts can skip the warning.
				if (dialog.getReturnCode() == IDialogConstants.CANCEL_ID)
					return;
				prefStore.setValue(KEY_SUPPRESS_WARN_DETECT_TARGET, dialog.getToggleState());
			}
		}
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Detecting device...", IProgressMonitor.UNKNOWN); 
				IDeviceAgentSession session = null;
				// The session is disposed in finally, even when creation failed and it is still
				// null; CoreException is wrapped so the runner can pass it back.
				try {
					session = IDeviceAgentSessionManager.INSTANCE.createSession("Detecting target", device);
					doDetectTarget(monitor, session);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
					monitor.done();
				}
			}// run()
		};// new IRunnableWithProgress()
		detectButton.setEnabled(false);
		forgetButton.setEnabled(false);
		try {
			// Errors arrive as InvocationTargetException and are reported with their cause, and
			// interruption is ignored. The buttons are re-enabled only if they still exist.
			dialog.run(runnable);// execute!
		} catch (InvocationTargetException e) {
			BaseConfigurationDialog.reportError(e.getCause(), "Failed to detect device");
		} catch (InterruptedException e) {
			// ignore
		} finally {
			if (!detectButton.isDisposed())
				detectButton.setEnabled(true);
			if (!forgetButton.isDisposed())
				forgetButton.setEnabled(true);
		}
	}// detectTarget()

	/**
	 * Detected means that an MCU context exists and its Indeterminate property is not Boolean
	 * TRUE.
	 */
	private boolean isDeviceDetected() {
		com.pelnelio.ide.internal.api.tcf.core.IDevice sdevice = fetchDevice();
		if ((sdevice != null) && (sdevice.getMCU() != null)) {
			if (!Boolean.TRUE.equals(sdevice.getMCU().getProperty("Indeterminate")))
				return true;
		}
		return false;
	}// isDeviceDetected()

	/**
	 * Runs inside the progress runner, and a missing device only triggers a locator pass.
	 * Otherwise the protect flag is cleared so locator updates may reach the device, and contexts
	 * are republished with the MCU cleared. The wait result then decides: null (cancelled or
	 * interrupted) returns quietly, and false (the 30 s timeout) throws a warning whose text
	 * depends on the device's kit and MCU state.
	 */
	protected void doDetectTarget(IProgressMonitor monitor, IDeviceAgentSession session)
			throws CoreException, InterruptedException {
		com.pelnelio.ide.internal.api.tcf.core.IDevice origDevice = fetchDevice();
		if (origDevice == null) {			//	If device was previously removed, 
			DeviceLocatorManager.instance().scheduleLocators();		//	this will help to rediscover it. 
			return;
		}
		origDevice.getDevice().properties().unset(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES);
		Boolean result = publishContextsAndRedetect(session, origDevice, true, monitor);
		if (result == null) {
			return;
		}
		if (!result.booleanValue()) {
			com.pelnelio.ide.internal.api.tcf.core.IDevice device = fetchDevice();
			String msg = Messages.getString("DeviceTargetConfigurationComposite.warningStudioNoDetect") + "\n\n";
			if (device == null) {
				throw new CoreException(Activator.reporter.newWarningStatus(msg));				
			}
			else if (device.getMCU() == null) {
				// With no MCU context, the hint depends on whether the kit's isEMLinkKit property
				// is Boolean TRUE.
				if (device.getKit() != null
						&& Boolean.TRUE.equals(device.getKit().getProperty("isEMLinkKit"))) {
					msg += Messages.getString("DeviceTargetConfigurationComposite.warningVerifyKit");
				} else
					msg += Messages.getString("DeviceTargetConfigurationComposite.warningVerifyAdapter");
			} else if (Boolean.TRUE.equals(device.getMCU().getProperty("Indeterminate")))
				msg += Messages.getString("DeviceTargetConfigurationComposite.warningDeviceInBadTaste");
			else {
				msg += Messages.getString("DeviceTargetConfigurationComposite.warningCheckAdapter");
			}
			throw new CoreException(Activator.reporter.newWarningStatus(msg));
		}
	}// doDetectTarget()

	/**
	 * Publishes the rewritten tree while building the runnable, then waits until the tracked
	 * device reports as detected; returns null, true or false exactly as waitForDeviceUpdate does.
	 */
	protected Boolean publishContextsAndRedetect(IDeviceAgentSession session,
			com.pelnelio.ide.internal.api.tcf.core.IDevice origDevice, boolean clearMCU, IProgressMonitor monitor) {
		Runnable runnable = createPublishContextRunnable(session, origDevice, clearMCU);
		return waitForDeviceUpdate(runnable, new ITypedFilter<IDevice>() {
			@Override
			public boolean accept(IDevice fdevice) {
				if ((DeviceTargetConfigurationComposite.this.fdevice == fdevice)//
						&& isDeviceDetected())
					return true;
				return false;
			}
		}, monitor);
	}// publishContextsAndRedetect()

	/**
	 * Publishes the same way as publishContextsAndRedetect, but runs the refresh runnable directly
	 * and does not wait.
	 */
	protected void publishContexts(IDeviceAgentSession session, com.pelnelio.ide.internal.api.tcf.core.IDevice origDevice,
			boolean clearMCU) {
		Runnable runnable = createPublishContextRunnable(session, origDevice, clearMCU);
		runnable.run();
	}// publishContexts()

	/**
	 * The context tree is published while this method runs. The returned runnable only asks
	 * detection to refresh the device and schedules locators, so a caller that waits registers its
	 * listener before that refresh.
	 */
	protected Runnable createPublishContextRunnable(IDeviceAgentSession session,
			com.pelnelio.ide.internal.api.tcf.core.IDevice origDevice, boolean clearMCU) {
		List<Context> contexts = new ArrayList<Context>();
		BaseContext context = null;
		BaseContext kitContext = null;
		Context mcuContext = null;
		for (Context c : origDevice.getContexts()) {
			// Each context is copied into a new BaseContext over a new map, so the edits below
			// change only what is published, not the device's own contexts.
			BaseContext copy = new BaseContext(new HashMap<String, Object>(c.getProperties()));
			contexts.add(copy);
			// The adapter check sits outside the kit/MCU chain, so one context can count as both
			// the adapter and the kit.
			if (c instanceof IDebugAdapterContext)
				context = copy;
			if (c instanceof IDeviceKitContext) {
				kitContext = copy;
			} else if (c instanceof IDeviceMCUContext)
				mcuContext = copy;
		}
		// The kit copy, when there is one, is marked Indeterminate before publishing.
		if (kitContext != null)
			kitContext.getProperties().put("Indeterminate", true);
		// When there is no MCU context, one is created under the kit, or under the adapter when
		// there is no kit, with the parent id plus ".mcu" as its id. Example: parent "adapter1"
		// gives "adapter1.mcu".
		if (mcuContext == null) {
			mcuContext = new DeviceMCUContext(new HashMap<String, Object>());
			String parentID = (kitContext != null) ? kitContext.getID() : context.getID();
			String id = parentID + ".mcu";
			mcuContext.getProperties().put("ParentID", parentID);
			mcuContext.getProperties().put("ID", id);
			mcuContext.getProperties().put("Name", "Unknown");
			mcuContext.getProperties().put("Service", "DeviceSupport");
			mcuContext.getProperties().put("Type", "MCU");
			contexts.add(mcuContext);
		}
		// A null interface is written as an explicit null entry rather than left out.
		if (currentTargetInterface != null) {
			String intfStr = DeviceUtils.convertTargetInterface(currentTargetInterface);
			mcuContext.getProperties().put("TargetInterface", intfStr);
		} else
			mcuContext.getProperties().put("TargetInterface", null);
		// When clearMCU is true, as it is for detection, or no part is chosen, the MCU is marked
		// Unknown and Indeterminate. Otherwise the chosen part's label is published as the MCU
		// name.
		if (!clearMCU && (currentPart != MISSING_PART) && (currentPart != null)) {
			mcuContext.getProperties().put("Indeterminate", null);
			mcuContext.getProperties().put("Name", currentPart.getLabel());
		} else {
			mcuContext.getProperties().put("Indeterminate", true);
			mcuContext.getProperties().put("Name", "Unknown");
		}
		origDevice.getDevice().properties().unset(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES);
		IContextTree.INSTANCE.publishTreePath(session.getChannel(),
				contexts.toArray(new Context[contexts.size()]), false);
		return new Runnable() {
			@Override
			public void run() {
				IDetectionManager.INSTANCE.refresh(origDevice, true);
				DeviceLocatorManager.instance().scheduleLocators();
			}
		};
	}// createPublishContextRunnable()

	/**
	 * Works like detectTarget but shows no warning, and it always reposts a UI refresh afterwards.
	 */
	protected void forgetTarget() {
		final com.pelnelio.ide.internal.api.tcf.core.IDevice device = fetchDevice();
		if (device == null)
			return;

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Forgetting device target...", IProgressMonitor.UNKNOWN);
				IDeviceAgentSession session = null;
				try {
					session = IDeviceAgentSessionManager.INSTANCE.createSession("Detecting target", device);
					doForgetTarget(monitor, device, session);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
					monitor.done();
				}
			}// run()
		};// new IRunnableWithProgress()
		detectButton.setEnabled(false);
		forgetButton.setEnabled(false);
		try {
			dialog.run(runnable);// execute!
		} catch (InvocationTargetException e) {
			BaseConfigurationDialog.reportError(e.getCause(), "Failed to forget device");
		} catch (InterruptedException e) {
			// ignore
		} finally {
			if (!detectButton.isDisposed())
				detectButton.setEnabled(true);
			if (!forgetButton.isDisposed())
				forgetButton.setEnabled(true);
			updateDevice();
		}
	}// forgetTarget()

	/**
	 * Property keys whose values are kept when doForgetTarget resets a device context; all other
	 * keys are published as null.
	 */
	private static final String[] preservedKeys = new String[] { "ParentID", "ID", "Name", "Service", "Type",
			"Connected", "Locked", "AgentID", "Sticky" };

	/**
	 * Strips detected hardware data from the locator infos, the adapter's TargetInterface and the
	 * device contexts, then waits until the tracked device is reported as not detected. The wait
	 * result is ignored, so a timeout or cancel ends without an error.
	 */
	protected void doForgetTarget(IProgressMonitor monitor, com.pelnelio.ide.internal.api.tcf.core.IDevice device,
			IDeviceAgentSession session) throws CoreException {
		if (fdevice != null) {
			IDeviceDomain tcfDomain = TCFToDeviceConverter.adapterDeviceDomain;
			// Infos from the adapter domain lose every HardwareDeviceTokens property and are
			// re-announced as found; infos from any other domain are reported as removed.
			for (IDeviceLocatorInfo info : fdevice.locatorInfos()) {
				if (info.id().domain().equals(tcfDomain)) {
					for (HardwareDeviceTokens key : HardwareDeviceTokens.values())
						info.properties().remove(key);
					DeviceLocatorManager.instance().deviceFound(info.locator(), new IDeviceLocatorInfo[] { info });
				} else
					DeviceLocatorManager.instance().deviceRemoved(info.locator(), new IDeviceLocatorInfo[] { info });
			}
		}
		device.getDebugAdapter().getProperties().remove("TargetInterface");
		final List<Context> toReplace = new ArrayList<Context>();
		// Device contexts are rebuilt keeping only the preservedKeys values, with every other key
		// set to null, Name set to Unknown and Indeterminate set to true; other contexts pass
		// through unchanged.
		for (Context context : device.getContexts()) {
			if (context instanceof IDeviceContext) {
				Map<String, Object> props = new HashMap<String, Object>();
				for (Map.Entry<String, Object> entry : context.getProperties().entrySet()) {
					if (ArrayUtils.contains(preservedKeys, entry.getKey()))
						props.put(entry.getKey(), entry.getValue());
					else
						props.put(entry.getKey(), null);
				}
				props.put("Name", "Unknown");
				props.put("Indeterminate", true);
				toReplace.add(new DeviceSupportProxy.DeviceContext(props));
			} else
				toReplace.add(context);
		}
		// waitForDeviceUpdate runs this after registering its listener, so the resulting update is
		// not missed.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dialog.getDevice().properties().unset(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES);
				IContextTree.INSTANCE.publishTreePath(session.getChannel(),
						toReplace.toArray(new Context[toReplace.size()]), false);
				DeviceLocatorManager.instance().scheduleLocators();
			}
		};
		waitForDeviceUpdate(runnable, new ITypedFilter<IDevice>() {
			@Override
			public boolean accept(IDevice dev) {
				if ((dev == fdevice) && isDeviceNotDetected())
					return true;
				return false;
			}
		}, monitor);
	}// doForgetTarget()

	/**
	 * Exact complement of isDeviceDetected: it returns false only when an MCU context exists and
	 * is not Indeterminate.
	 */
	protected boolean isDeviceNotDetected() {
		com.pelnelio.ide.internal.api.tcf.core.IDevice sdevice = fetchDevice();
		if ((sdevice != null) && (sdevice.getMCU() != null)) {
			if (!Boolean.TRUE.equals(sdevice.getMCU().getProperty("Indeterminate")))
				return false;
		}
		return true;
	}// isDeviceNotDetected()

	/**
	 * Registers a listener, runs the action, then polls every 500 ms for up to 30 s, running the
	 * locators once per pass. Returns true once the filter accepts the tracked device, false on
	 * timeout, and null on interrupt or cancel, and it removes the listener on every path.
	 * Example: with no matching update, about 60 passes of 500 ms pass before it returns false.
	 */
	private Boolean waitForDeviceUpdate(Runnable runnable, final ITypedFilter<IDevice> finishedFilter,
			IProgressMonitor monitor) {
		// A one-element array lets the anonymous listener set the flag.
		final boolean[] updated = new boolean[1];
		IDeviceManagerListener detectListener = new IDeviceManagerListener() {
			@Override
			public void deviceAdded(IDevice dev) {
				if ((dev == fdevice) && finishedFilter.accept(fdevice))
					updated[0] = true;
			}

			@Override
			public void deviceRemoved(IDevice dev) {
				if ((dev == fdevice) && finishedFilter.accept(fdevice))
					updated[0] = true;
			}

			@Override
			public void deviceUpdate(IDevice dev) {
				if ((dev == fdevice) && finishedFilter.accept(fdevice))
					updated[0] = true;
			}
		};
		DeviceManager.instance().addDeviceManagerListener(detectListener);
		runnable.run();
		long now = System.currentTimeMillis();
		long timeout = now + 30000;
		// The flag is tested before any sleep, so an update raised during runnable.run ends the
		// wait at once.
		while ((now < timeout) && !updated[0]) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				DeviceManager.instance().removeDeviceManagerListener(detectListener);
				return null;
			}// catch
			monitor.worked(1);
			if (monitor.isCanceled()) {
				DeviceManager.instance().removeDeviceManagerListener(detectListener);
				return null;
			}
			DeviceLocatorManager.instance().runLocatorsOnce();
			now = System.currentTimeMillis();
		}// while
		DeviceManager.instance().removeDeviceManagerListener(detectListener);
		return updated[0];
	}// waitForDeviceUpdate()

	/**
	 * Does nothing; device changes are written by saveSettings.
	 */
	public void writeNewSettings() { // nothing to write
	}

	public void saveSettings(IDeviceAgentSession session, IProgressMonitor monitor) {
		com.pelnelio.ide.internal.api.tcf.core.IDevice origDevice = dialog.getStudioDevice();
		// When the device is gone, the monitor is cancelled and a locator pass is scheduled
		// instead of saving.
		if (origDevice == null) {
			monitor.setCanceled(true);
			DeviceLocatorManager.instance().scheduleLocators();
			return;
		}
		// Republishes only when the part or interface differs from the initialize baseline,
		// passing clearMCU false so the chosen part name is published.
		if (!ObjectUtils.equals(originalTargetInterface, currentTargetInterface)
				|| !ObjectUtils.equals(originalPart, currentPart))
			publishContexts(session, origDevice, false);
		// This must come after publishContexts, which unsets the protect property; setting the
		// property earlier would be undone.
		if (protectFromLocatorUpdatesSetting)
			origDevice.getDevice().properties().set(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES, true);
		else
			origDevice.getDevice().properties().unset(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES);
		// Persists all devices, including the protect flag just written.
		DeviceManager.instance().saveDevices();
	}// saveSettings()

}// class DeviceTargetConfigurationComposite
