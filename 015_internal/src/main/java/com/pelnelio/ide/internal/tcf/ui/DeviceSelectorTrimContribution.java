/*
 * Shows the current device in a workbench window's trim as a drop-down tool item and lets the user
 * pick, detect or force-disconnect devices. The static allContributions list holds every live
 * instance, so the single static connection listener and updateLabels can refresh each window's
 * label. A label refresh sets indicatorState, then posts to the display thread, where composeLabel
 * and createTooltip produce text and icon into deviceText and deviceImage, which the toolbar's
 * paint listener draws. Device-manager events rebuild the drop-down menu only while it is open.
 * Picking a menu entry sets the selected device in DeviceSelectorManager and enables the kits and
 * parts tied to it.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.foundation.device.DeviceComparator;
import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.ui.DeviceLabelProvider;
import com.pelnelio.foundation.device.ui.DeviceStateLabelDecorator;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectSequenceAdapter;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.api.tcf.ui.BaseDeviceDetectorDialog;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceDetectorDialog;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * The constructor adds the instance to allContributions and registers it with DeviceManager and
 * DeviceSelectorManager, so dispose must run to drop those references; until then the instance
 * stays reachable and keeps getting callbacks.
 */
public class DeviceSelectorTrimContribution extends WorkbenchWindowControlContribution implements IDeviceSelectorListener {
	/**
	 * In composeLabel, ACTIVE_DEVICE takes the label text from the connected clients' devices,
	 * while USER_SELECTION falls back to the selected or first connected device's label.
	 */
	enum IndicatorState {
		ACTIVE_DEVICE,
		USER_SELECTION
	}
	
	/**
	 * Evaluated once at class load through Display.getDefault(), so loading the class touches the
	 * default display.
	 */
	private final static int SELECTOR_WIDTH = FontUtils.getApproxWidth(Display.getDefault(),null,44);
	private final static int SELECTOR_HEIGHT = 16;
	private final static String MSG_NO_DEVICES = Messages.getString("DeviceSelectorTrimContribution.labelNoDevicesActive");
	/**
	 * Loaded once and shared by every instance; it is the icon of the disabled scanning
	 * placeholder item.
	 */
	private final static Image refreshIcon = Activator.getImage("icons/refresh-small.gif");
	/**
	 * Copy-on-write lets updateLabels and getActiveTrimTooltipControl iterate over a snapshot
	 * while constructors and dispose add or remove entries on other threads.
	 */
	private static List<DeviceSelectorTrimContribution> allContributions = new CopyOnWriteArrayList<DeviceSelectorTrimContribution>();
	/**
	 * While true, DeviceListener.doRefresh skips rebuilding the menu.
	 */
	private static boolean refreshInProgress;
	private ToolBar toolbar;
	private Menu deviceMenu;
	/**
	 * Null until a state is passed in; composeLabel picks one from the client count when it is
	 * still null.
	 */
	private IndicatorState indicatorState;
	/**
	 * Owned by this instance and disposed in dispose; it stays null if createControl never ran.
	 */
	private Image labelImage;
	private ToolItem toolItem;
	/**
	 * Written by updateLabel's display-thread runnable and read by the paint listener, so both run
	 * on the display thread.
	 */
	protected String deviceText;
	protected Image deviceImage;
	private DeviceListener deviceListener;
	private DecoratingLabelProvider deviceLabelProvider;


	
	static {
		// add a global device connection listener
		IDeviceAgentSessionManager.INSTANCE.addConnectSequenceListener(new DeviceConnectionListener());
	}
	
	/**
	 * Receives device connection notification from the client sessions,
	 * and updates the referenced UI elements. A single application-level
	 * instance is shared by all contribution objects.
	 */
	static private class DeviceConnectionListener extends DeviceConnectSequenceAdapter {
		/**
		 * Refreshes every instance, then calls completion.decrement(); the labels are redrawn
		 * asynchronously, so the decrement happens before the new label shows.
		 */
		public void connected(IConnectionClient client, ICompletion completion) {
			updateLabels(IndicatorState.ACTIVE_DEVICE);
			completion.decrement();
		}
		
		public void disconnected(IConnectionClient client, ICompletion completion) {
			updateLabels(IndicatorState.ACTIVE_DEVICE);
			completion.decrement();
		}

	}
	
	/**
	 * Return the Control to use for the Device Selector's tooltip, 
	 * or null if there is no active Device Selector.
	 */
	public static Control getActiveTrimTooltipControl() {
		// With no active window, the first instance whose toolbar exists is returned whatever its
		// window; otherwise only instances in the active window count.
		IWorkbenchWindow window = WorkbenchUtils.getActiveWorkbenchWindow();
		for (DeviceSelectorTrimContribution trim : allContributions) {
			if (window != null && trim.getWorkbenchWindow() != window) {
				continue;
			}
			Control control = trim.getTooltipControl();
			if (control != null) {
				return control;
			}
		}
		return null;
	}

	/**
	 * Responds to device changes (connect, disconnect, etc), and updates
	 * the appearance (if the device menu is displayed).
	 */
	class DeviceListener implements IDeviceManagerListener {
		/**
		 * Rebuilds the menu from the full current device list, not just the changed device;
		 * updateDeviceList then acts only if the menu exists.
		 */
		protected void doRefresh() {
			if (!refreshInProgress) {
				updateDeviceList(DeviceManager.instance().devices());
			}
			
		}
		/**
		 * Add, remove and update events all lead to the same full refresh.
		 */
		public void deviceAdded(IDevice dev) {
			doRefresh();
		}

		public void deviceRemoved(IDevice dev) {
			doRefresh();
		}

		public void deviceUpdate(IDevice dev) {
			doRefresh();
		}
		
	}
	
	public DeviceSelectorTrimContribution() {
		// Registration happens before createControl, so toolbar can still be null; updateLabel's
		// runnable returns early in that case.
		allContributions.add(this);
		// The decorator adds device state to the base label and image, used both for menu items
		// and for the trim icon.
		deviceLabelProvider = 
			new DecoratingLabelProvider(new DeviceLabelProvider(), new DeviceStateLabelDecorator());
		
		// Listen for device changes, and update the device list.
		deviceListener = new DeviceListener();
		DeviceManager.instance().addDeviceManagerListener(deviceListener);
		
		DeviceSelectorManager.INSTANCE.addDeviceSelectorListener(this);

	}
	
	public void dispose() {
		// Unregisters in the order the constructor registered; labelImage is only disposed if
		// createControl created it.
		DeviceManager.instance().removeDeviceManagerListener(deviceListener);
		DeviceSelectorManager.INSTANCE.removeDeviceSelectorListener(this);
		allContributions.remove(this);
		if (labelImage != null && !labelImage.isDisposed()) labelImage.dispose();
		super.dispose();
	}
	
	/**
	 * Return the toolbar containing the Device Selector. This is used as the
	 * tooltip control, because it contains (other than the menu-drop arrow)
	 * all of the selector controls.
	 */
	private Control getTooltipControl() {
		return toolbar;
	}
	
	protected Control createControl(Composite parent) {
		toolbar = new ToolBar(parent, SWT.FLAT | SWT.NO_BACKGROUND);
		toolbar.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				int xOffs = 4;  // TODO: parameterize source of the 4
				// Centres a 16-pixel-high block vertically: for a toolbar 22 pixels high, yOffs =
				// 11 - 8 = 3.
				int yOffs = toolbar.getBounds().height/2 - 16/2; // TODO: magic 16
				if (deviceImage != null && !deviceImage.isDisposed() ) {
					e.gc.drawImage(deviceImage, xOffs, yOffs);
				}
				if (deviceText != null) {
					Rectangle itemBounds = toolbar.getClientArea();
					// Clipping to the client area less 16 pixels keeps long text from being drawn
					// over the toolbar's rightmost 16 pixels.
					itemBounds.width -= 16;
					e.gc.setClipping(itemBounds);
					// Text starts at x = 4 + 16 + 2 = 22, to the right of the image drawn at x 4,
					// with a transparent background.
					e.gc.drawText(deviceText, xOffs + 16 + 2, yOffs, true); // TODO: magic numbers
				}
			}
			
		});
		// Fixed minimum size and hint keep the selector the same size whatever the text length;
		// longer text is clipped by the paint listener.
		GridDataFactory.fillDefaults().minSize(SELECTOR_WIDTH, SELECTOR_HEIGHT).hint(SELECTOR_WIDTH, SELECTOR_HEIGHT).align(SWT.BEGINNING, SWT.BOTTOM).applyTo(toolbar);
		
		// DROP_DOWN style gives the arrow, and selection events report an arrow click through
		// e.detail == SWT.ARROW.
		toolItem = new ToolItem(toolbar, SWT.DROP_DOWN);
		ImageData imageData = ImageUtils.createStandard32BitImageData(SELECTOR_WIDTH, SELECTOR_HEIGHT);
		imageData.transparentPixel = 0x00000000;
		// The tool item shows an image of the selector's full size so it takes up that space; the
		// visible icon and text come from the paint listener.
		labelImage = new Image(parent.getDisplay(),imageData);
		toolItem.setImage(labelImage);
		// On the first call indicatorState is still null, so composeLabel will choose the state.
		updateLabel(indicatorState);
		toolItem.addSelectionListener(new SelectionAdapter() {

			
			public void widgetSelected(SelectionEvent e) {
				Control parent = toolbar;
				// An arrow click opens the device menu; a click on the item body opens the
				// detection dialog.
				if (e.detail == SWT.ARROW) {
					// run the context sensitive menu
					
					IDevice[] devices = DeviceManager.instance().devices();
					// firstTime = true makes showDeviceMenu build the menu even though none is
					// visible, and may start a device scan.
					showDeviceMenu(true,devices);
				} else {
					try {
						selectNewDevice(parent);
					} catch (CoreException e1) {
						Activator.reporter.logAndShowError("Could not connect to agent to detect devices", e1);
					}
				}
			}
			
		});
		
		return toolbar;
	}

	
	/**
	 * Destroy and recreate the device menu (though it is not selectively refreshed).
	 * @param parent
	 */
	protected void replaceDeviceMenu(Control parent) {
		if (deviceMenu != null && !deviceMenu.isDisposed()) {
			// Outside win32 the existing menu is kept and only its items are disposed, and the
			// method returns early; on win32 the menu is hidden, disposed and recreated.
			if (!"win32".equals(Platform.getWS())) {  // TODO use reliable, settable platform flag
				for (MenuItem kid : deviceMenu.getItems()) {
					kid.dispose();
				}
				return;
			}
			deviceMenu.setVisible(false);
			deviceMenu.dispose();
		}
		deviceMenu = new Menu(parent);
		// Clearing the field on dispose lets later null checks treat a disposed menu as absent.
		deviceMenu.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				deviceMenu = null;
				
			}
			
		});
	}

	/**
	 * Show the device menu. The menu is completely recreated, though this is 
	 * probably no more costly than selectively adding/removing/changing items.
	 *
	 */
	protected void showDeviceMenu(boolean firstTime, IDevice[] devList) {
		// Calls from updateDeviceList pass firstTime = false and only rebuild a menu that is
		// already showing, so device events never pop the menu up.
		if (!firstTime && (deviceMenu == null || !deviceMenu.isVisible() || deviceMenu.isDisposed())) {
			return;
		}
		replaceDeviceMenu(toolbar);
		boolean any = false;

		if (firstTime) {
			// Returns at once when DeviceManager already knows devices; otherwise it starts a
			// background locator scan.
			maybeScanDevices();
		}

		// A null list shows a disabled scanning placeholder marked with Boolean.TRUE as data
		// instead of device entries.
		if (devList == null) {
			MenuItem item = new MenuItem(deviceMenu, SWT.PUSH);
			item.setText(Messages.getString("DeviceSelectorTrimContribution.textScanning")); 
			item.setImage(refreshIcon);
			item.setEnabled(false); // TODO figure out how to do a marching ants selector
			item.setData(Boolean.TRUE);
			
			any = true;
		} else {
			populateDeviceMenu(devList);
			// An empty array leaves any false, so no separator precedes the detect item.
			any = devList.length > 0;
		}

		
		if (any) new MenuItem(deviceMenu, SWT.SEPARATOR);
		// Add item to open the device detection dialog
		MenuItem detectItem = new MenuItem(deviceMenu, SWT.PUSH);
		detectItem.setText(Messages.getString("DeviceSelectorTrimContribution.textDetect")); 
		detectItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					selectNewDevice(toolbar);
				} catch (CoreException e1) {
					Activator.reporter.logAndShowError("Could not connect to agent to detect devices",e1);
				}
			}
		});
		
		// add a disconnect item
		IConnectionClient [] clients = IDeviceAgentSessionManager.INSTANCE.getConnectionClients();
		// The force-disconnect submenu is added only when at least one connection client exists.
		if (clients.length > 0) {
			new MenuItem(deviceMenu, SWT.SEPARATOR);

			MenuItem disconnectMenuItem = new MenuItem(deviceMenu, SWT.CASCADE);
			disconnectMenuItem.setText(Messages.getString("DeviceSelectorTrimContribution.textForceDisconnect")); 
			
			Menu disconnect = new Menu(disconnectMenuItem);
			disconnectMenuItem.setMenu(disconnect);
			
			
			for (final IConnectionClient client : clients) {
				MenuItem disconnectItem = new MenuItem(disconnect, SWT.PUSH);
				String label = client.getLabel();
				if (client instanceof IDeviceConnectionClient) {
					// For a client labelled "Debugger" on a device labelled "Board" the item reads
					// "Debugger [Board]".
					label += " ["+((IDeviceConnectionClient)client).getDeviceLabel()+"]";
				}
				disconnectItem.setText(label);
				disconnectItem.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						try {
							IDeviceAgentSession currentSession = client.getCurrentSession();
							// A client connected from here is disconnected, and its session is
							// disposed once no clients remain on it; otherwise the client's
							// current session, if any, is disposed outright.
							if (client.isConnectedFromThisClient()) {
								client.disconnect();
								// close the session if no-one else is on it
								// -- hopefully the session removed the client
								//    and updated getConnectionClients()
								if (currentSession.getConnectionClients().length == 0) {
									IDeviceAgentSessionManager.INSTANCE.disposeSession(currentSession);
								}
							} else {
								if (currentSession != null) {
									IDeviceAgentSessionManager.INSTANCE.disposeSession(currentSession);
								}
							}
						} catch (CoreException e2) {
							Activator.reporter.logAndShowError("Disconnect failed", e2);
						}
					}

				});
				
			}

		}
		
		// Passes coordinates relative to the toolbar: x 0 and y equal to the toolbar height.
		SWTUtils.runMenu(toolbar, 0, toolbar.getSize().y, deviceMenu, false);
	}

	protected void populateDeviceMenu(IDevice[] devList) {
		// Sorting happens in place on the array passed in.
		Arrays.sort(devList,new DeviceComparator());
		for (final IDevice fdevice : devList) {
			MenuItem item = null;
			// Devices that DeviceUtils.toStudio cannot convert get no menu item; item data holds
			// the converted device while text and image come from the original.
			com.pelnelio.ide.internal.api.tcf.core.IDevice device = DeviceUtils.toStudio(fdevice);
			if (device != null) {
				item = new MenuItem(deviceMenu, SWT.PUSH);
				item.setText(deviceLabelProvider.getText(fdevice));
				item.setImage(deviceLabelProvider.getImage(fdevice));
				item.setData(device);
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						setDefaultDevice(fdevice);
					}
				});
	
			}
		}
	}

	/**
	 * Decide if we must immediately kick off a device scan,
	 * and if so make the call.
	 */
	synchronized protected void maybeScanDevices() {
		IDevice [] devices = DeviceManager.instance().devices();
		if (devices.length > 0) return;
			
		// TODO cope with multiple device trim managers
		
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// syncExec runs this at once when already on the display thread, and otherwise
				// blocks the caller until the redraw is done.
				toolbar.redraw();
			}			
		});
		
		Job job = new Job(Messages.getString("DeviceSelectorTrimContribution.jobFetchingDevice")) { //$NON-NLS-1$
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Found devices arrive through DeviceListener and updateDeviceList, which refresh
				// the open menu.
				DeviceLocatorManager.instance().scheduleLocators();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// the updateDeviceList() routines will update the label and menu as soon as they see anything
	}
	
	
	protected void selectNewDevice(Control parent) throws CoreException {
		BaseDeviceDetectorDialog dialog = BaseDeviceDetectorDialog.getCurrent();
		// Only one detector dialog is used; if one is open it is brought to the front instead of
		// opening another.
		if (dialog != null) {
			dialog.getShell().setActive();
			return;
		}
		
		dialog = new DeviceDetectorDialog(parent.getShell(),
									DeviceDetectionParams.create().withDeviceFilter(new ITypedFilter<com.pelnelio.ide.internal.api.tcf.core.IDevice>() {
										public boolean accept(com.pelnelio.ide.internal.api.tcf.core.IDevice object) {
											// The detection dialog lists only devices that have a
											// debug adapter.
											if (object.getDebugAdapter() == null) return false;
											else return true;
										};
									}
									).instructions(
										Messages.getString("DeviceSelectorTrimContribution.instructionDetectedDevice")
										+ Messages.getString("DeviceSelectorTrimContribution.instructionSameDeviceSelected") //$NON-NLS-1$
									)); //$NON-NLS-1$

		dialog.setModeless();
		dialog.open();
	}
		
	protected void setDefaultDevice(IDevice fdevice)  {

		com.pelnelio.ide.internal.api.tcf.core.IDevice device
			= fdevice.getAdapter(com.pelnelio.ide.internal.api.tcf.core.IDevice.class);
		// Devices not adaptable to the studio device type are ignored.
		if (device == null) return;
		IDeviceMemento info = device.getMemento();
		// The label is updated before the selection is published, so all instances show the new
		// device first.
		updateDefaultDevice(info);
		// suppress the deviceSelected callback
		DeviceSelectorManager.INSTANCE.removeDeviceSelectorListener(this);
		DeviceSelectorManager.INSTANCE.setSelectedDevice(device);
		// Re-adding the listener right away means selections made elsewhere still reach this
		// instance.
		DeviceSelectorManager.INSTANCE.addDeviceSelectorListener(this);		
		
		// Enable the kit and part associated with the device
		IKitDescriptor []  kits = KitUtils.getKitsFromDeviceSelector(info);
		IPartDescriptor [] parts = KitUtils.getPartsFromDeviceSelector(info);

		// Each kit and part is enabled and made the default; a failure is logged and the loop goes
		// on with the next one.
		for (IKitDescriptor kit : kits) {
			try {
				Kit.manager().enable(kit);
				Kit.manager().setDefaultSelection(kit);
			} catch (CoreException e) {
				Activator.reporter.logError("failed to auto-enable kit: "+kit,e);
			}
		}
		
		for (IPartDescriptor part : parts) {
			try {
				Part.manager().enable(part);
				Part.manager().setDefaultSelection(part);
			} catch (CoreException e) {
				Activator.reporter.logError("failed to auto-enable part: "+part,e);
			}
		}

	}

	// a simple variation on the above to avoid too much recursion or weird looping
	protected void updateDefaultDevice(IDeviceMemento info) {
		// A non-null memento switches to USER_SELECTION; a null one keeps the current state, and
		// every instance is refreshed either way.
		if (info != null) indicatorState = IndicatorState.USER_SELECTION;
		updateLabels(indicatorState);
	}

	/** Update all instances */
	private static void updateLabels(IndicatorState indicatorState) {
		// Every instance gets the same state, replacing its own.
		for (DeviceSelectorTrimContribution contrib : allContributions) {
			contrib.updateLabel(indicatorState);
		}
	} 
	
	/**  Render this name and image (or clear if null) in the menu label */
	private void updateLabel(IndicatorState indicatorState) {
		// The state is stored on the calling thread, while rendering is deferred to the display
		// thread, so callers may run on any thread.
		this.indicatorState = indicatorState;
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				if (toolbar == null) return;			
				if (toolbar.isDisposed()) return;
				// These clients feed both composeLabel and createTooltip; composeLabel fetches
				// connected clients again for its own device lookup.
				IConnectionClient[] clients = DeviceConnectionClientUtils.findConnectedClients();

				Pair<String,Image> info = composeLabel(clients);
				deviceText = info.first;
				deviceImage = info.second;
				toolItem.setToolTipText(createTooltip(clients));
				toolbar.redraw();
			}
			
		});
	}
	
	
	/** 
	 * Compose a label to reflect the current status: the device currently
	 * connected to via the connection clients; if none, the default device;
	 * and if none, the "no devices" placeholder text.
	 */
	protected Pair<String,Image> composeLabel(IConnectionClient[] clients) {
		// Traces: with no selected device and one client on device "A", preferredDevice comes from
		// that client, the state becomes ACTIVE_DEVICE and the text is "A". With no clients and a
		// selected memento that matches no current device, the state is USER_SELECTION, the text
		// is the memento's label and the image is null.
		String labelText = null;
		Image image = null;

		// The user's selection wins; otherwise the first connected client whose device adapts to
		// the studio type supplies the memento.
		IDeviceMemento preferredDevice = DeviceSelectorManager.INSTANCE.getSelectedDevice();

		if (preferredDevice == null) {
			// look for an *any* connected device
			IConnectionClient [] deviceClients = DeviceConnectionClientUtils.findConnectedClients();
			for (IConnectionClient client : deviceClients) {
				IDevice fdev = client.getDevice();
				if (fdev == null) continue;
				com.pelnelio.ide.internal.api.tcf.core.IDevice device = 
					fdev.getAdapter(com.pelnelio.ide.internal.api.tcf.core.IDevice.class);
				if (device != null) {
					preferredDevice = device.getMemento();
					break;
				}
			}
		}

		// The image is set only when the memento matches a current device; otherwise the paint
		// listener draws no icon.
		com.pelnelio.ide.internal.api.tcf.core.IDevice device = DeviceMatchingUtils.getCurrentDeviceFor(preferredDevice);
		if (device != null) {
			image = deviceLabelProvider.getImage(device.getDevice());
		}

		// Determine the most appropriate indicator state

		if (indicatorState == null) {
			// This writes the field, so the chosen state persists for later refreshes.
			if (clients.length > 0) indicatorState = IndicatorState.ACTIVE_DEVICE; 
			else indicatorState = IndicatorState.USER_SELECTION;
		} 
		if (preferredDevice != null) {
			// Being connected to the preferred device forces ACTIVE_DEVICE even after a user
			// selection.
			IConnectionClient [] deviceClients = DeviceConnectionClientUtils.findClientsConnectedTo(preferredDevice);
			if (deviceClients.length > 0) indicatorState = IndicatorState.ACTIVE_DEVICE;
		}
		
		if (indicatorState == IndicatorState.ACTIVE_DEVICE) {
			// Get the device text from the (or a) connection client
			if (clients.length > 0) {
				labelText = createDevicesText(clients);
			}
			// An empty text, as when every client lacks a device, counts as no text, so the state
			// is cleared and the fallbacks below apply.
			if (labelText != null && labelText.length() == 0) labelText = null;
			if (labelText == null) indicatorState = null;
		}
		
		// Fallback order: the matched device's decorated label, then the memento's own label, then
		// the no-devices message.
		if (labelText == null) {
			if (preferredDevice == null) {
				labelText = MSG_NO_DEVICES;
			} else {
				device = DeviceMatchingUtils.getCurrentDeviceFor(preferredDevice);
				if (device != null) {
					labelText = deviceLabelProvider.getText(device.getDevice());
				} else {
					labelText = preferredDevice.getLabel();
				}
			}
		}
		
		return new Pair<String,Image>(labelText,image);
	}


	
	private String createTooltipText(ISLSService.Context context) {
		StringBuilder sb = new StringBuilder();
		// A null context yields an empty string; otherwise e.g. "Current device: Name (ID)".
		if (context != null) {
			sb.append("Current device: ");  //$NON-NLS-1$
			sb.append(context.getName()).append(" (").append(context.getID()).append(")");   //$NON-NLS-1$//$NON-NLS-2$
		}
		return sb.toString();
	}

	/**
	 * Generate a label based on the devices in use
	 * @param clients connection clients whose device labels are joined
	 */
	protected String createDevicesText(IConnectionClient [] clients) {
		// Joins device labels with a bare comma, skipping clients without a device: "A" and "B"
		// give "A,B", and no devices give "", which composeLabel treats as no text.
		StringBuilder sb = new StringBuilder();
		for (IConnectionClient client : clients) {
			IDevice device = client.getDevice();
			if (device == null) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(device.label());
		}
		return sb.toString();
	}
	
	/** 
	 * When the device is connected, generates a tooltip string describing what
	 * the device is, as appropriate.
	 */
	private String createTooltip(IConnectionClient [] clients) {
		StringBuilder sb = new StringBuilder();
		
		// One line per client joined by newlines; a client whose context is null adds no text,
		// though a newline is still added before it once earlier text exists.
		for (IConnectionClient client : clients) {
			ISLSService.Context context = client.getContext();
			
			if (sb.length() > 0) sb.append('\n');
			sb.append(createTooltipText(context));
		}
		
		// With no client text, the tooltip names the selected device, or stays empty when none is
		// selected.
		if (sb.length() == 0) {
			// Describe the current/pending device
			IDeviceMemento currDevice = DeviceSelectorManager.INSTANCE.getSelectedDevice();
			if (currDevice != null) {
				sb.append("Current device: ").append(currDevice.getLabel()); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	// IDeviceSelectorListener 
	public void deviceSelected(
			final com.pelnelio.ide.internal.api.tcf.core.IDevice selectedDevice) {
		// Runs later on the display thread and returns only when an existing toolbar is disposed;
		// updateDefaultDevice already refreshes every instance, and the nested syncExec, run at
		// once on the display thread, refreshes this one again.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				if (toolbar != null && toolbar.isDisposed()) return;
				if (selectedDevice != null) {
					updateDefaultDevice(selectedDevice.getMemento());
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							updateLabel(indicatorState);
						}						
					});
				}
			}

		});
	}

	protected void updateDeviceList(final IDevice [] devices) {
		// Posted to the display thread; showDeviceMenu then also checks that the menu is still
		// visible before rebuilding it.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (deviceMenu != null && !deviceMenu.isDisposed()) {
					showDeviceMenu(false, devices);
				}
			}
			
		});
	}


}
