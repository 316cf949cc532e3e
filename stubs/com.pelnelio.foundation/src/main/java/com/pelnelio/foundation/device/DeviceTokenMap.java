// Stand-in for the device manager library's DeviceTokenMap (com.pelnelio.foundation): the token-keyed
// values of a device's properties or a locator's settings, with an optional validator and change
// listeners.
package com.pelnelio.foundation.device;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.ListenerList;

public class DeviceTokenMap {

	private final Map<IDeviceToken, Object> values = new LinkedHashMap<IDeviceToken, Object>();
	private final IDeviceTokenMapValidator validator;
	private final ListenerList<IDeviceTokenMapListener> listeners = new ListenerList<IDeviceTokenMapListener>();

	public DeviceTokenMap() {
		this(null);
	}

	public DeviceTokenMap(IDeviceTokenMapValidator validator) {
		this.validator = validator;
	}

	public synchronized Object get(IDeviceToken token) {
		return values.get(token);
	}

	/** The value, or defaultValue when the token is not set. */
	public synchronized Object get(IDeviceToken token, Object defaultValue) {
		return values.containsKey(token) ? values.get(token) : defaultValue;
	}

	public synchronized boolean contains(IDeviceToken token) {
		return values.containsKey(token);
	}

	/** Sets the value (after the validator, if any); null unsets the token. */
	public void set(IDeviceToken token, Object value) {
		if (validator != null) {
			value = validator.replaceValue(token, value);
		}
		if (value == null) {
			unset(token);
			return;
		}
		Object old;
		synchronized (this) {
			old = values.put(token, value);
		}
		TokenIndex.register(token);
		if (!Objects.equals(old, value)) {
			fire(token, old, value);
		}
	}

	public void unset(IDeviceToken token) {
		Object old;
		boolean had;
		synchronized (this) {
			had = values.containsKey(token);
			old = values.remove(token);
		}
		if (had) {
			fire(token, old, null);
		}
	}

	/** Snapshot of the set tokens and their values. */
	public synchronized Map<IDeviceToken, Object> toMap() {
		return new LinkedHashMap<IDeviceToken, Object>(values);
	}

	public void addListener(IDeviceTokenMapListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IDeviceTokenMapListener listener) {
		listeners.remove(listener);
	}

	private void fire(IDeviceToken token, Object oldValue, Object newValue) {
		for (IDeviceTokenMapListener l : listeners) {
			l.valueChanged(this, token, oldValue, newValue);
		}
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}
}
