// Stand-in for the device manager library's DeviceLocatorManager (com.pelnelio.foundation): reads the
// extension point com.pelnelio.foundation.deviceSupport (domain, locator and handlerFactory elements),
// runs the enabled locators, and as the listener they report to, passes what they find on to the
// DeviceManager and to its own locator listeners.
package com.pelnelio.foundation.device.locator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.DeviceManagerLog;
import com.pelnelio.foundation.device.handler.IDeviceHandlerFactory;
import com.pelnelio.foundation.device.identifier.DeviceDomain;
import com.pelnelio.foundation.device.identifier.IDeviceDomain;

public class DeviceLocatorManager implements IDeviceLocatorListener {

	public static final String EXTENSION_POINT_ID = "com.pelnelio.foundation.deviceSupport"; //$NON-NLS-1$

	private static final DeviceLocatorManager INSTANCE = new DeviceLocatorManager();

	private final Object domainLock = new Object();
	private final Object factoryLock = new Object();
	private Map<String, IDeviceDomain> domains;
	private List<IDeviceHandlerFactory> handlerFactories;
	private List<ManagedLocator> locators;
	private volatile boolean shutdown;
	private final AtomicInteger running = new AtomicInteger();
	private final ListenerList<IDeviceLocatorListener> listeners = new ListenerList<IDeviceLocatorListener>();

	public static DeviceLocatorManager instance() {
		return INSTANCE;
	}

	private static IConfigurationElement[] elements(String name) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		List<IConfigurationElement> result = new ArrayList<IConfigurationElement>();
		if (registry != null) {
			for (IConfigurationElement e : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				if (name.equals(e.getName())) {
					result.add(e);
				}
			}
		}
		return result.toArray(new IConfigurationElement[result.size()]);
	}

	/** The declared domain with that id, or null. */
	public IDeviceDomain domain(String id) {
		synchronized (domainLock) {
			if (domains == null) {
				domains = new LinkedHashMap<String, IDeviceDomain>();
				for (IConfigurationElement e : elements("domain")) { //$NON-NLS-1$
					domains.put(e.getAttribute("id"), new DeviceDomain(e.getAttribute("id"), e.getAttribute("label"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			return domains.get(id);
		}
	}

	public IDeviceHandlerFactory[] handlerFactories() {
		synchronized (factoryLock) {
			if (handlerFactories == null) {
				handlerFactories = new ArrayList<IDeviceHandlerFactory>();
				for (IConfigurationElement e : elements("handlerFactory")) { //$NON-NLS-1$
					try {
						handlerFactories.add((IDeviceHandlerFactory) e.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException | ClassCastException ex) {
						DeviceManagerLog.log("Cannot create handler factory " + e.getAttribute("class"), ex); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			return handlerFactories.toArray(new IDeviceHandlerFactory[handlerFactories.size()]);
		}
	}

	/** The declared locators, created on first use (none are created after shutdownLocators()). */
	public synchronized ManagedLocator[] locators() {
		if (locators == null) {
			locators = new ArrayList<ManagedLocator>();
			if (!shutdown) {
				for (IConfigurationElement e : elements("locator")) { //$NON-NLS-1$
					try {
						IDeviceLocator locator = (IDeviceLocator) e.createExecutableExtension("class"); //$NON-NLS-1$
						String name = e.getAttribute("name"); //$NON-NLS-1$
						locators.add(new ManagedLocator(e.getAttribute("id"), name != null ? name : e.getAttribute("id"), locator, this)); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (CoreException | ClassCastException ex) {
						DeviceManagerLog.log("Cannot create locator " + e.getAttribute("class"), ex); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return locators.toArray(new ManagedLocator[locators.size()]);
	}

	boolean isShutdown() {
		return shutdown;
	}

	/** Starts every enabled locator in the background; each then repeats at its own interval. */
	public void scheduleLocators() {
		for (ManagedLocator ml : locators()) {
			if (ml.isEnabled() && !shutdown) {
				ml.schedule();
			}
		}
	}

	/** Runs every enabled locator once, in the calling thread. */
	public void runLocatorsOnce() {
		for (ManagedLocator ml : locators()) {
			if (ml.isEnabled() && !shutdown) {
				ml.runOnce(this);
			}
		}
	}

	/** Stops and shuts down the locators; none run or are created afterwards. */
	public void shutdownLocators() {
		ManagedLocator[] loaded;
		synchronized (this) {
			shutdown = true;
			loaded = locators == null ? new ManagedLocator[0] : locators.toArray(new ManagedLocator[locators.size()]);
		}
		for (ManagedLocator ml : loaded) {
			try {
				ml.stop();
			} catch (RuntimeException e) {
				DeviceManagerLog.log("Stopping locator " + ml.id() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** Whether a locator is running now. */
	public boolean isLocating() {
		return running.get() > 0;
	}

	/** Also told of every locator start and finish and of every device found or removed. */
	public void addLocatorListener(IDeviceLocatorListener listener) {
		listeners.add(listener);
	}

	public void removeLocatorListener(IDeviceLocatorListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void locatorStarted(IDeviceLocator locator, int expected) {
		running.incrementAndGet();
		for (IDeviceLocatorListener l : listeners) {
			l.locatorStarted(locator, expected);
		}
	}

	@Override
	public void locatorFinished(IDeviceLocator locator) {
		if (running.decrementAndGet() < 0) {
			running.set(0);
		}
		for (IDeviceLocatorListener l : listeners) {
			l.locatorFinished(locator);
		}
	}

	@Override
	public void deviceFound(IDeviceLocator locator, IDeviceLocatorInfo[] infos) {
		for (IDeviceLocatorInfo info : infos) {
			if (info != null) {
				DeviceManager.instance().locatorInfoFound(info);
			}
		}
		for (IDeviceLocatorListener l : listeners) {
			l.deviceFound(locator, infos);
		}
	}

	@Override
	public void deviceRemoved(IDeviceLocator locator, IDeviceLocatorInfo[] infos) {
		for (IDeviceLocatorInfo info : infos) {
			if (info != null) {
				DeviceManager.instance().locatorInfoRemoved(info);
			}
		}
		for (IDeviceLocatorListener l : listeners) {
			l.deviceRemoved(locator, infos);
		}
	}
}
