/*
 * Works out which kits and parts a connected device matches. The context-based methods copy the
 * kit and MCU contexts into a DeviceMemento and hand it to the selector-based methods. Those
 * return IDs, or resolve them to descriptors through the kit and part managers. Kit detection runs
 * three stages in order and stops after the first that yields any ID: the deviceKitDetector
 * extensions, a case-insensitive match on the kit label, then part compatibility with the detected
 * part ID. The detector list is loaded once by the static initializer.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.kit.core.Activator;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class KitUtils {

	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	private static final String EXTENSION_DEVICE_KIT_DETECTOR = "deviceKitDetector"; //$NON-NLS-1$

	/**
	 * Filled once by the static initializer as a synchronized list and then only iterated by
	 * getKitIdsFromDeviceSelector.
	 */
	private static List<IDeviceKitDetector> deviceKitDetectors;

	static {
		loadKitDetectorExtensions();
	}

	public static IKitDescriptor[] getKitsFromContext(IDeviceKitContext kit) {
		DeviceMemento info = new DeviceMemento();
		info.applyKitContext(kit);
		return getKitsFromDeviceSelector(info);
	}

	public static String[] getKitIdsFromContext(IDeviceKitContext kit) {
		DeviceMemento info = new DeviceMemento();
		info.applyKitContext(kit);
		return getKitIdsFromDeviceSelector(info);
	}

	public static IPartDescriptor[] getPartsFromContext(IDeviceKitContext kit) {
		Set<IPartDescriptor> parts = new HashSet<IPartDescriptor>();
		// One memento per MCU, each with the kit context applied, so every MCU's part is detected;
		// the set keeps a part found on several MCUs only once.
		for (IDeviceMCUContext mcu : kit.getMCUs()) {
			DeviceMemento info = new DeviceMemento();
			info.applyKitContext(kit);
			info.applyMCUContext(mcu);
			IPartDescriptor[] det = getPartsFromDeviceSelector(info);
			if (det != null) {
				parts.addAll(Arrays.asList(det));
			}
		}
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

	public static IKitDescriptor[] getKitsFromDeviceSelector(IDeviceMemento selector) {
		String[] kitIds = getKitIdsFromDeviceSelector(selector);
		return Kit.manager().findAllDescriptorsFor(kitIds);
	}

	public static IPartDescriptor[] getPartsFromDeviceSelector(IDeviceMemento selector) {
		String[] partIds = getPartIdsFromDeviceSelector(selector);
		// Part IDs unknown to the part manager are dropped, so the result can be shorter than
		// partIds.
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>(partIds.length);
		for (String partId : partIds) {
			IPartDescriptor descr = Part.manager().findDescriptor(partId);
			if (descr != null) {
				parts.add(descr);
			}
		}
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}


	public static String[] getKitIdsFromDeviceSelector(IDeviceMemento context) {
		if (context == null) {
			return new String[0];
		}

		// A set, so two detectors reporting the same kit ID add it only once.
		Set<String> kitIds = new HashSet<String>();

		// Each plugin may define extension deviceKitDetector, that detects kit
		// based on provided context
		for (IDeviceKitDetector detector : deviceKitDetectors) {
			String kitId = detector.getKitInfoFromDeviceSelector(context);
			if (kitId != null) {
				kitIds.add(kitId);
			}
		}

		// Look up kit by kit name
		if (kitIds.isEmpty()) {
			for (IKitDescriptor kit : Kit.manager().getAllDescriptors()) {
				// Only the first kit whose label matches is taken, hence the break; a null kit
				// name never matches, because equalsIgnoreCase(null) is false.
				if (kit.getLabel().equalsIgnoreCase(context.getKitName())) {
					kitIds.add(kit.getId());
					break;
				}
			}
		}

		// Deduce kit from detected device part
		if (kitIds.isEmpty()) {
			String partId = PartUtils.getPartIdFromDeviceSelector(context);
			if (partId != null) {
				for (IKitDescriptor kit : Kit.manager().getAllDescriptors()) {
					// The none kit is excluded, so it is never deduced from a part; unlike the
					// label stage, every compatible kit is collected.
					if (!IKitManager.NONE_KIT_ID.equals(kit.getId())) {
						ICompatibilityQuery<IPartDescriptor> partCompat = PartCompatibility
								.from(kit);
						if (partCompat.isCompatibleWith(partId)) {
							kitIds.add(kit.getId());
						}
					}
				}
			}
		}
		return kitIds.toArray(new String[kitIds.size()]);
	}

	/**
	 * Yields zero or one part ID: the one PartUtils detects, or an empty array for a null context
	 * or no detected part.
	 */
	public static String[] getPartIdsFromDeviceSelector(IDeviceMemento context) {
		if (context == null) {
			return new String[0];
		}

		String partId = PartUtils.getPartIdFromDeviceSelector(context);
		if (partId != null) {
			return new String[]{partId};
		}
		return new String[0];
	}

	private static void loadKitDetectorExtensions() {
		deviceKitDetectors = Collections.synchronizedList(new ArrayList<IDeviceKitDetector>());
		for (IConfigurationElement element : Platform
				.getExtensionRegistry().getConfigurationElementsFor(
						Activator.ID, EXTENSION_DEVICE_KIT_DETECTOR)) {
			// A failing extension is logged and skipped, so the remaining detectors still load.
			try {
				IDeviceKitDetector extObject = (IDeviceKitDetector) element.createExecutableExtension(ATTRIBUTE_CLASS);
				deviceKitDetectors.add(extObject);
			} catch (Exception e) {
				Activator.reporter.logError("Unable to load " + EXTENSION_DEVICE_KIT_DETECTOR + " extension from " + element.getContributor().getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
