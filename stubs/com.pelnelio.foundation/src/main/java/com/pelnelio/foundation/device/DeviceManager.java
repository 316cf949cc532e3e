// Stand-in for the device manager library's DeviceManager (com.pelnelio.foundation): keeps the devices that
// the locators report through the DeviceLocatorManager. Reports with equal DeviceIdentifiers (or naming a
// device in CoreDeviceTokens.SYNTHETIC_SOURCE) make one device; a device goes when its last report is
// withdrawn. Listeners hear of every added, reported-again and removed device.
package com.pelnelio.foundation.device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceDomain;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

public class DeviceManager {

	private static final String STORAGE_NAME = "devices.properties"; //$NON-NLS-1$
	private static final DeviceManager INSTANCE = new DeviceManager();

	private final List<Device> devices = new ArrayList<Device>();
	private final ListenerList<IDeviceManagerListener> listeners = new ListenerList<IDeviceManagerListener>();
	private final DeviceStorage storage = new DeviceStorage(storagePath().toFile());

	public static DeviceManager instance() {
		return INSTANCE;
	}

	/** Folder of the device manager's files: <configuration>/com.pelnelio.foundation. */
	static File storageDirectory() {
		File base = null;
		try {
			Location config = Platform.getConfigurationLocation();
			if (config != null && config.getURL() != null && "file".equals(config.getURL().getProtocol())) { //$NON-NLS-1$
				base = new File(config.getURL().getPath());
			}
		} catch (RuntimeException | LinkageError e) {
			// not running inside the platform
		}
		if (base == null) {
			base = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		}
		return new File(base, "com.pelnelio.foundation"); //$NON-NLS-1$
	}

	/** The file saveDevices() writes. */
	public IPath storagePath() {
		return new Path(new File(storageDirectory(), STORAGE_NAME).getAbsolutePath());
	}

	public void addDeviceManagerListener(IDeviceManagerListener listener) {
		listeners.add(listener);
	}

	public void removeDeviceManagerListener(IDeviceManagerListener listener) {
		listeners.remove(listener);
	}

	public IDevice[] devices() {
		synchronized (devices) {
			return devices.toArray(new IDevice[devices.size()]);
		}
	}

	/** The device known by that identifier, or null. */
	public IDevice findDevice(DeviceIdentifier id) {
		synchronized (devices) {
			for (Device d : devices) {
				if (d.hasId(id)) {
					return d;
				}
			}
		}
		return null;
	}

	/** The device's report from a locator in that domain, or null. */
	public static IDeviceLocatorInfo locatorFromDomain(IDevice device, IDeviceDomain domain) {
		if (device == null || domain == null) {
			return null;
		}
		for (IDeviceLocatorInfo info : device.locatorInfos()) {
			if (domain.equals(info.id().domain())) {
				return info;
			}
		}
		return null;
	}

	/** Asks each locator that reported the device to look at it again. */
	public void refresh(IDevice device) {
		for (IDeviceLocatorInfo info : device.locatorInfos()) {
			try {
				info.locator().refresh(info, DeviceLocatorManager.instance());
			} catch (RuntimeException e) {
				DeviceManagerLog.log("Refreshing " + device.label() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** Forgets every device; locators report them again on their next run. */
	public void clearDevices() {
		Device[] removed;
		synchronized (devices) {
			removed = devices.toArray(new Device[devices.size()]);
			devices.clear();
		}
		for (Device d : removed) {
			d.disposeHandlers();
			DeviceManagerLog.log("Removed " + d.label()); //$NON-NLS-1$
			fire(d, Event.REMOVED);
		}
	}

	/** Writes the devices and their persistable properties to storagePath(). */
	public void saveDevices() {
		storage.save(devices());
	}

	/** A locator reported a device (called by the DeviceLocatorManager). */
	public void locatorInfoFound(IDeviceLocatorInfo info) {
		Device device = null;
		boolean added = false;
		synchronized (devices) {
			Object source = info.properties().get(CoreDeviceTokens.SYNTHETIC_SOURCE);
			if (source instanceof Device && devices.contains(source)) {
				device = (Device) source;
			} else {
				for (Device d : devices) {
					if (d.hasId(info.id())) {
						device = d;
						break;
					}
				}
			}
			if (device == null) {
				device = new Device();
				added = true;
			}
			device.putInfo(info);
			if (added) {
				storage.restore(device);
				devices.add(device);
			}
		}
		device.attachHandlers(DeviceLocatorManager.instance().handlerFactories());
		if (added) {
			DeviceManagerLog.log("Added " + device.label() + " " + info.id()); //$NON-NLS-1$ //$NON-NLS-2$
			fire(device, Event.ADDED);
		} else {
			device.locatorUpdate(info);
			fire(device, Event.UPDATED);
		}
	}

	/** A locator withdrew a report (called by the DeviceLocatorManager). */
	public void locatorInfoRemoved(IDeviceLocatorInfo info) {
		Device device = null;
		boolean gone;
		synchronized (devices) {
			for (Device d : devices) {
				if (d.holds(info)) {
					device = d;
					break;
				}
			}
			if (device == null) {
				return;
			}
			gone = device.removeInfo(info);
			if (gone) {
				devices.remove(device);
			}
		}
		if (gone) {
			device.disposeHandlers();
			DeviceManagerLog.log("Removed " + device.label() + " " + info.id()); //$NON-NLS-1$ //$NON-NLS-2$
			fire(device, Event.REMOVED);
		} else {
			fire(device, Event.UPDATED);
		}
	}

	private enum Event {
		ADDED, UPDATED, REMOVED
	}

	private void fire(IDevice device, Event event) {
		for (IDeviceManagerListener l : listeners) {
			try {
				switch (event) {
				case ADDED:
					l.deviceAdded(device);
					break;
				case UPDATED:
					l.deviceUpdate(device);
					break;
				default:
					l.deviceRemoved(device);
				}
			} catch (RuntimeException e) {
				DeviceManagerLog.log("Device listener failed", e); //$NON-NLS-1$
			}
		}
	}
}
