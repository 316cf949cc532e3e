// Stand-in for the device manager library's BaseDeviceComposite (com.pelnelio.foundation): a table of the
// DeviceManager's devices that follows the manager, reports selection (or checks) and double clicks, shows
// the context menu entries of the devices' handlers, and optionally a locator status line. Subclasses
// choose the configuration (createConfiguration) and adjust the controls (configureUI).
package com.pelnelio.foundation.device.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.foundation.device.handler.IDeviceHandler;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.locator.IDeviceLocatorListener;
import com.pelnelio.foundation.device.ui.DeviceViewerConfiguration;
import com.pelnelio.foundation.device.ui.IDeviceHandlerContextMenuProvider;

public abstract class BaseDeviceComposite extends Composite {

	protected final DeviceCompositeConfiguration compositeConfiguration;
	protected DeviceViewerConfiguration configuration;
	protected StructuredViewer deviceViewer;
	private Label statusLabel;
	private final ListenerList<IDeviceSelectionListener> selectionListeners = new ListenerList<IDeviceSelectionListener>();

	private final IDeviceManagerListener deviceListener = new IDeviceManagerListener() {
		@Override
		public void deviceAdded(IDevice device) {
			refreshLater();
		}

		@Override
		public void deviceRemoved(IDevice device) {
			refreshLater();
		}

		@Override
		public void deviceUpdate(IDevice device) {
			refreshLater();
		}
	};

	private final IDeviceLocatorListener locatorListener = new IDeviceLocatorListener() {
		@Override
		public void locatorStarted(IDeviceLocator locator, int expected) {
			refreshLater();
		}

		@Override
		public void locatorFinished(IDeviceLocator locator) {
			refreshLater();
		}

		@Override
		public void deviceFound(IDeviceLocator locator, IDeviceLocatorInfo[] infos) {
		}

		@Override
		public void deviceRemoved(IDeviceLocator locator, IDeviceLocatorInfo[] infos) {
		}
	};

	protected BaseDeviceComposite(Composite parent, int style, DeviceCompositeConfiguration compositeConfiguration) {
		super(parent, style);
		this.compositeConfiguration = compositeConfiguration;
		configuration = createConfiguration();
		createUI();
		configureUI();
		refreshDevices();
		DeviceManager.instance().addDeviceManagerListener(deviceListener);
		DeviceLocatorManager.instance().addLocatorListener(locatorListener);
		addDisposeListener(e -> {
			DeviceManager.instance().removeDeviceManagerListener(deviceListener);
			DeviceLocatorManager.instance().removeLocatorListener(locatorListener);
		});
	}

	protected abstract DeviceViewerConfiguration createConfiguration();

	/** Called once the controls are created. */
	protected void configureUI() {
	}

	private boolean isCheckbox() {
		return compositeConfiguration.type() == DeviceCompositeConfiguration.Type.CHECKBOX_TABLE;
	}

	protected void createUI() {
		GridLayoutFactory.fillDefaults().applyTo(this);
		int style = compositeConfiguration.viewerStyle() | SWT.FULL_SELECTION
				| (compositeConfiguration.isMultiSelection() ? SWT.MULTI : SWT.SINGLE);
		deviceViewer = isCheckbox() ? CheckboxTableViewer.newCheckList(this, style) : new TableViewer(this, style);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 120).applyTo(deviceViewer.getControl());
		deviceViewer.setContentProvider(ArrayContentProvider.getInstance());
		deviceViewer.setLabelProvider(configuration.labelProvider());
		deviceViewer.setComparator(configuration.comparator());
		if (isCheckbox()) {
			((CheckboxTableViewer) deviceViewer).addCheckStateListener(e -> fireSelectionChanged());
		} else {
			deviceViewer.addSelectionChangedListener(e -> fireSelectionChanged());
		}
		deviceViewer.addDoubleClickListener(e -> {
			Object first = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (first instanceof IDevice) {
				for (IDeviceSelectionListener l : selectionListeners) {
					l.doubleClicked((IDevice) first);
				}
			}
		});
		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this::fillContextMenu);
		deviceViewer.getControl().setMenu(menuMgr.createContextMenu(deviceViewer.getControl()));
		if (configuration.isShowLocatorStatus()) {
			statusLabel = new Label(this, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(statusLabel);
		}
	}

	private void fillContextMenu(IMenuManager menuMgr) {
		Object first = deviceViewer.getStructuredSelection().getFirstElement();
		if (!(first instanceof IDevice)) {
			return;
		}
		IDevice device = (IDevice) first;
		IDeviceHandler[] handlers = device.getAdapter(IDeviceHandler[].class);
		for (IDeviceHandler handler : handlers != null ? handlers : new IDeviceHandler[0]) {
			IDeviceHandlerContextMenuProvider provider = Adapters.adapt(handler, IDeviceHandlerContextMenuProvider.class, true);
			if (provider != null) {
				provider.addToContextMenu(getShell(), device, menuMgr);
			}
		}
	}

	/** Buttons that check or uncheck every device of a check-box table, one per column of the parent. */
	public void createButtons(Composite parent) {
		Button all = new Button(parent, SWT.PUSH);
		all.setText("Select All"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(all);
		Button none = new Button(parent, SWT.PUSH);
		none.setText("Deselect All"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(none);
		all.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setAllChecked(true);
			}
		});
		none.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setAllChecked(false);
			}
		});
	}

	private void setAllChecked(boolean checked) {
		if (isCheckbox()) {
			((CheckboxTableViewer) deviceViewer).setAllChecked(checked);
			fireSelectionChanged();
		}
	}

	public Control getControl() {
		return deviceViewer.getControl();
	}

	public void addDeviceSelectionListener(IDeviceSelectionListener listener) {
		selectionListeners.add(listener);
	}

	/** The selected devices, or for a check-box table the checked ones. */
	public IDevice[] getSelectedDevices() {
		Object[] elements = isCheckbox() ? ((CheckboxTableViewer) deviceViewer).getCheckedElements()
				: deviceViewer.getStructuredSelection().toArray();
		List<IDevice> devices = new ArrayList<IDevice>();
		for (Object o : elements) {
			if (o instanceof IDevice) {
				devices.add((IDevice) o);
			}
		}
		return devices.toArray(new IDevice[devices.size()]);
	}

	public void setSelectedDevices(IDevice[] devices) {
		if (isCheckbox()) {
			((CheckboxTableViewer) deviceViewer).setCheckedElements(devices);
		} else {
			deviceViewer.setSelection(new StructuredSelection(devices), true);
		}
	}

	private void fireSelectionChanged() {
		IDevice[] devices = getSelectedDevices();
		for (IDeviceSelectionListener l : selectionListeners) {
			l.selectionChanged(devices);
		}
	}

	private void refreshLater() {
		if (!isDisposed()) {
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					refreshDevices();
				}
			});
		}
	}

	/** Shows the DeviceManager's devices of the configured types again. */
	public void refreshDevices() {
		List<IDevice> shown = new ArrayList<IDevice>();
		for (IDevice d : DeviceManager.instance().devices()) {
			if (configuration.accepts(d)) {
				shown.add(d);
			}
		}
		int checked = getSelectedDevices().length;
		// the viewer keeps the selection and the checks of the devices still shown
		deviceViewer.setInput(shown.toArray());
		if (isCheckbox() && getSelectedDevices().length != checked) {
			fireSelectionChanged();
		}
		if (statusLabel != null) {
			statusLabel.setText(DeviceLocatorManager.instance().isLocating() ? "Scanning for devices..." //$NON-NLS-1$
					: shown.size() + " device(s) found"); //$NON-NLS-1$
		}
	}
}
