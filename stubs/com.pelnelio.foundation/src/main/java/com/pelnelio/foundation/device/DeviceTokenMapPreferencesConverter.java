// Stand-in for the device manager library's DeviceTokenMapPreferencesConverter (com.pelnelio.foundation):
// keeps a DeviceTokenMap in the configuration-scope preferences node
// com.pelnelio.foundation/<nodeId>: load() reads it, and as a listener of the map it writes every change.
package com.pelnelio.foundation.device;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class DeviceTokenMapPreferencesConverter implements IDeviceTokenMapListener {

	static final String QUALIFIER = "com.pelnelio.foundation"; //$NON-NLS-1$

	private final String nodeId;

	public DeviceTokenMapPreferencesConverter(String nodeId) {
		this.nodeId = nodeId;
	}

	private Preferences node() {
		return ConfigurationScope.INSTANCE.getNode(QUALIFIER).node(nodeId);
	}

	/** Sets into the map every stored value of the tokens that the given enum classes declare. */
	public void load(DeviceTokenMap map, Class<?>[] tokenClasses) {
		Preferences node = node();
		for (Class<?> c : tokenClasses) {
			for (IDeviceToken token : TokenIndex.registerAll(c)) {
				Object value = TokenValues.decode(node.get(token.id(), null), c.getClassLoader());
				if (value != null) {
					map.set(token, value);
				}
			}
		}
	}

	@Override
	public void valueChanged(DeviceTokenMap map, IDeviceToken property, Object oldValue, Object newValue) {
		if (!property.metadata().isPersistable()) {
			return;
		}
		Preferences node = node();
		String text = TokenValues.encode(newValue);
		if (text == null) {
			node.remove(property.id());
		} else {
			node.put(property.id(), text);
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			DeviceManagerLog.log("Saving settings of " + nodeId + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
