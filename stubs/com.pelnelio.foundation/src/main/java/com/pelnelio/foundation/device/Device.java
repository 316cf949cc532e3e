// Part of the device manager library stand-in (com.pelnelio.foundation): the IDevice the DeviceManager
// keeps. Its properties are what its locator infos report (a device protected from locator updates keeps
// its HardwareDeviceTokens) plus what callers set; its handlers come from the handler factories.
package com.pelnelio.foundation.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

import com.pelnelio.foundation.device.handler.IDeviceHandler;
import com.pelnelio.foundation.device.handler.IDeviceHandlerFactory;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;

final class Device implements IDevice {

	private final DeviceTokenMap properties = new DeviceTokenMap();
	private final List<IDeviceLocatorInfo> infos = new ArrayList<IDeviceLocatorInfo>();
	/** Tokens each info last supplied. */
	private final Map<IDeviceLocatorInfo, Set<IDeviceToken>> supplied = new HashMap<IDeviceLocatorInfo, Set<IDeviceToken>>();
	private final List<DeviceIdentifier> ids = new ArrayList<DeviceIdentifier>();
	private final Map<IDeviceHandlerFactory, IDeviceHandler> handlers = new LinkedHashMap<IDeviceHandlerFactory, IDeviceHandler>();

	@Override
	public String label() {
		Object label = properties.get(CoreDeviceTokens.LABEL);
		if (label != null) {
			return label.toString();
		}
		DeviceIdentifier[] all = ids();
		return all.length > 0 ? all[0].id() : ""; //$NON-NLS-1$
	}

	@Override
	public synchronized DeviceIdentifier[] ids() {
		return ids.toArray(new DeviceIdentifier[ids.size()]);
	}

	@Override
	public DeviceTokenMap properties() {
		return properties;
	}

	@Override
	public synchronized IDeviceLocatorInfo[] locatorInfos() {
		return infos.toArray(new IDeviceLocatorInfo[infos.size()]);
	}

	synchronized boolean hasId(DeviceIdentifier id) {
		return ids.contains(id);
	}

	private int indexOf(IDeviceLocatorInfo info) {
		for (int i = 0; i < infos.size(); i++) {
			IDeviceLocatorInfo other = infos.get(i);
			if (other.locator() == info.locator() && other.id().equals(info.id())) {
				return i;
			}
		}
		return -1;
	}

	synchronized boolean holds(IDeviceLocatorInfo info) {
		return indexOf(info) >= 0;
	}

	private boolean isProtected(IDeviceToken token) {
		return token instanceof HardwareDeviceTokens
				&& Boolean.TRUE.equals(properties.get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES));
	}

	private boolean suppliedByOthers(IDeviceToken token) {
		for (Set<IDeviceToken> keys : supplied.values()) {
			if (keys.contains(token)) {
				return true;
			}
		}
		return false;
	}

	/** Takes the info in place of the one with the same id from the same locator, and its properties. */
	synchronized void putInfo(IDeviceLocatorInfo info) {
		int index = indexOf(info);
		Set<IDeviceToken> oldKeys = new HashSet<IDeviceToken>();
		if (index >= 0) {
			Set<IDeviceToken> keys = supplied.remove(infos.get(index));
			if (keys != null) {
				oldKeys.addAll(keys);
			}
			infos.set(index, info);
		} else {
			infos.add(info);
		}
		if (!ids.contains(info.id())) {
			ids.add(info.id());
		}
		Map<IDeviceToken, Object> values = new LinkedHashMap<IDeviceToken, Object>(info.properties());
		values.remove(CoreDeviceTokens.SYNTHETIC_SOURCE);
		for (IDeviceToken token : oldKeys) {
			if (!values.containsKey(token) && !suppliedByOthers(token) && !isProtected(token)) {
				properties.unset(token);
			}
		}
		supplied.put(info, values.keySet());
		for (Map.Entry<IDeviceToken, Object> e : values.entrySet()) {
			if (!isProtected(e.getKey())) {
				properties.set(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * Drops the info and the properties only it supplied; answers whether no info is left (the device then
	 * keeps its properties, for the listeners told of its removal).
	 */
	synchronized boolean removeInfo(IDeviceLocatorInfo info) {
		int index = indexOf(info);
		if (index >= 0) {
			Set<IDeviceToken> keys = supplied.remove(infos.remove(index));
			if (keys != null && !infos.isEmpty()) {
				for (IDeviceToken token : keys) {
					if (!suppliedByOthers(token) && !isProtected(token)) {
						properties.unset(token);
					}
				}
			}
		}
		return infos.isEmpty();
	}

	/** Asks the factories that have no handler on this device yet whether they handle it. */
	void attachHandlers(IDeviceHandlerFactory[] factories) {
		for (IDeviceHandlerFactory factory : factories) {
			synchronized (this) {
				if (handlers.containsKey(factory)) {
					continue;
				}
			}
			try {
				if (factory.handlesDevice(this)) {
					IDeviceHandler handler = factory.createDeviceHandler(this);
					if (handler != null) {
						synchronized (this) {
							handlers.put(factory, handler);
						}
					}
				}
			} catch (RuntimeException e) {
				DeviceManagerLog.log("Handler factory failed on " + label(), e); //$NON-NLS-1$
			}
		}
	}

	synchronized IDeviceHandler[] handlers() {
		return handlers.values().toArray(new IDeviceHandler[handlers.size()]);
	}

	void locatorUpdate(IDeviceLocatorInfo info) {
		for (IDeviceHandler handler : handlers()) {
			handler.locatorUpdate(info);
		}
	}

	void disposeHandlers() {
		IDeviceHandler[] all;
		synchronized (this) {
			all = handlers.values().toArray(new IDeviceHandler[handlers.size()]);
			handlers.clear();
		}
		for (IDeviceHandler handler : all) {
			handler.dispose();
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		if (adapter == IDeviceHandler[].class) {
			// how the library's own widgets reach the handlers
			return adapter.cast(handlers());
		}
		for (IDeviceHandler handler : handlers()) {
			T a = handler.getAdapter(adapter);
			if (a != null) {
				return a;
			}
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		return label();
	}
}
