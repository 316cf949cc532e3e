/*
 * Works out which part is on a connected device. A static initializer loads every
 * "devicePartDetector" extension once, when the class is first used. Lookups copy a device context
 * into a DeviceMemento, ask the detectors in list order, and take the first non-null part id. The
 * part manager then turns that id into a descriptor.
 */
package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.part.core.Activator;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IDeviceContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The PartUtils class provides common operations on Part objects.
 */
@SuppressWarnings("nls")
public class PartUtils  {

	private final static String 	ATTRIBUTE_CLASS = "class";
	private final static String		EXTENSION_DEVICE_PART_DETECTOR = "devicePartDetector";

	/**
	 * Filled only by the static initializer, so it is never null once the class is loaded; it is a
	 * synchronized wrapper.
	 */
	private static List<IDevicePartDetector> devicePartDetectors;
	
	static {
		loadPartDetectorExtensions();
	}

	/**
	 * Retrieve a part from a TCF device context
	 */
	public static IPartDescriptor getPartFromContext(IDeviceContext mcu) {
		DeviceMemento info = new DeviceMemento();
		info.applyMCUContext(mcu);
		return getPartFromDeviceSelector(info);
	}

	/**
	 * Returns part Id from a context or null if not found. 
	 */
	public static String getPartIdFromContext(IDeviceContext mcu) {
		DeviceMemento info = new DeviceMemento();
		info.applyMCUContext(mcu);
		return getPartIdFromDeviceSelector(info);
	}
	
	public static IPartDescriptor getPartFromDeviceSelector(IDeviceMemento selector) {	
		String partId = getPartIdFromDeviceSelector(selector);
		if (partId != null) {
			// The id is looked up only when a detector reported one; otherwise null is returned
			// without asking the manager.
			return Part.manager().findDescriptor(partId);
		}
		return null;
	}

	/**
	 * Returns part Id from a device selector or null if not found. 
	 */
	public static String getPartIdFromDeviceSelector(IDeviceMemento context) {
		// A memento without an MCU name gives null before any detector is asked.
		if (context == null || context.getMCUName() == null)
			return null;

		// Try first extenders
		for (IDevicePartDetector detector : devicePartDetectors) {
			String partId = detector.getPartIdFromDeviceSelector(context);
			if (partId != null) {
				return partId;
			}
		}
		return null;
	}

	private static void loadPartDetectorExtensions() {
		devicePartDetectors = Collections.synchronizedList(new ArrayList<IDevicePartDetector>());

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(Activator.ID, EXTENSION_DEVICE_PART_DETECTOR);

		for (IConfigurationElement element : elements) {
			try {
				IDevicePartDetector extObject = (IDevicePartDetector) element.createExecutableExtension(ATTRIBUTE_CLASS);
				devicePartDetectors.add(extObject);
			} catch (Exception e) {
				Activator.reporter.logError("Unable to load partDetector extension from " + 
						element.getContributor().getName(), e);
			}
		}
	}
}
