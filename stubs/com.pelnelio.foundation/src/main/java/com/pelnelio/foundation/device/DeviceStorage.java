// Part of the device manager library stand-in (com.pelnelio.foundation): the file behind
// DeviceManager.saveDevices() (a properties file at DeviceManager.storagePath()). It keeps each saved
// device's ids, label and persistable properties; when a device protected from locator updates is found
// again, its saved properties are given back to it.
package com.pelnelio.foundation.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

final class DeviceStorage {

	private static final class Record {
		final List<String> ids = new ArrayList<String>();
		final Map<String, String> values = new LinkedHashMap<String, String>();
	}

	private final File file;
	private List<Record> records;

	DeviceStorage(File file) {
		this.file = file;
	}

	private List<Record> records() {
		if (records == null) {
			records = new ArrayList<Record>();
			Properties p = new Properties();
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					p.load(in);
				} catch (IOException e) {
					DeviceManagerLog.log("Reading " + file + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			for (int i = 0; p.containsKey("device." + i + ".id.0"); i++) { //$NON-NLS-1$ //$NON-NLS-2$
				Record r = new Record();
				String prefix = "device." + i + '.'; //$NON-NLS-1$
				for (int j = 0; p.containsKey(prefix + "id." + j); j++) { //$NON-NLS-1$
					r.ids.add(p.getProperty(prefix + "id." + j)); //$NON-NLS-1$
				}
				for (String key : p.stringPropertyNames()) {
					if (key.startsWith(prefix + "value.")) { //$NON-NLS-1$
						r.values.put(key.substring(prefix.length() + 6), p.getProperty(key));
					}
				}
				records.add(r);
			}
		}
		return records;
	}

	private Record find(IDevice device) {
		for (Record r : records()) {
			for (DeviceIdentifier id : device.ids()) {
				if (r.ids.contains(id.toString())) {
					return r;
				}
			}
		}
		return null;
	}

	/** Gives a device protected from locator updates back the properties saved for it. */
	synchronized void restore(IDevice device) {
		Record r = find(device);
		if (r == null || !"b:true".equals(r.values.get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES.id()))) { //$NON-NLS-1$
			return;
		}
		for (Map.Entry<String, String> e : r.values.entrySet()) {
			IDeviceToken token = TokenIndex.find(e.getKey());
			if (token != null) {
				Object value = TokenValues.decode(e.getValue(), token.getClass().getClassLoader());
				if (value != null) {
					device.properties().set(token, value);
				}
			}
		}
	}

	/** Replaces the records of the given devices and writes the file. */
	synchronized void save(IDevice[] devices) {
		List<Record> all = new ArrayList<Record>();
		for (IDevice device : devices) {
			Record r = new Record();
			for (DeviceIdentifier id : device.ids()) {
				r.ids.add(id.toString());
			}
			for (Map.Entry<IDeviceToken, Object> e : device.properties().toMap().entrySet()) {
				String text = e.getKey().metadata().isPersistable() ? TokenValues.encode(e.getValue()) : null;
				if (text != null) {
					r.values.put(e.getKey().id(), text);
				}
			}
			if (!r.ids.isEmpty()) {
				all.add(r);
			}
		}
		// devices saved before and not present now are kept
		for (Record old : records()) {
			boolean replaced = false;
			for (Record r : all) {
				for (String id : old.ids) {
					replaced |= r.ids.contains(id);
				}
			}
			if (!replaced) {
				all.add(old);
			}
		}
		records = all;
		Properties p = new Properties();
		for (int i = 0; i < all.size(); i++) {
			Record r = all.get(i);
			for (int j = 0; j < r.ids.size(); j++) {
				p.setProperty("device." + i + ".id." + j, r.ids.get(j)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (Map.Entry<String, String> e : r.values.entrySet()) {
				p.setProperty("device." + i + ".value." + e.getKey(), e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "Saved devices"); //$NON-NLS-1$
		} catch (IOException e) {
			DeviceManagerLog.log("Writing " + file + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
