package com.pelnelio.ide.internal.si8051.part;

import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

public class Si8051DevicePartDetector implements IDevicePartDetector {

	@Override
	public String getPartIdFromDeviceSelector(IDeviceMemento selector) {
		String partId = null;
		String mcuName = selector.getMCUName();

		// Return null if no part name present
		if (null == mcuName) {
			return partId;
		}

		String mcuFamily = selector.getMCUFamily();
		// A null family is treated as 8051; any other family returns null.
		if (null != mcuFamily && !mcuFamily.equals("8051")) {
			return partId;
		}

		String deviceName = mcuName.toLowerCase();
		boolean found = false;

		// Look for exact matches first, then prefix matches, group by group
		for (IPartGroupDescriptor partGroup : Part.manager().getAllGroupDescriptors()) {
			String partGroupName = partGroup.getId();
			// Make sure the group is 8051 or 8051 flash programming parts
			if (partGroupName.startsWith("com.pelnelio.mcu.si8051") || (partGroupName.startsWith("com.pelnelio.mcu.ffd"))) {
				for (IPartDescriptor partDesc : partGroup.getParts()) {
					// The part name is used as a regular expression against the lowercase device
					// name, not compared literally.
					if (deviceName.toLowerCase().matches(partDesc.getName())) {
						found = true;
						partId = partDesc.getId();
						break;
					}
				}
				if (found) {
					break;
				}

				// If an exact match was not found in this group, see if we can
				// find a prefix match
				for (IPartDescriptor partDesc : partGroup.getParts()) {
					// Case-sensitive against the lowercase device name, so part names with
					// uppercase letters never match here.
					if (deviceName.toLowerCase().startsWith(partDesc.getName())) {
						found = true;
						partId = partDesc.getId();
						break;
					}
				}
				if (found) {
					break;
				}
			}
		}

		// If an exact or partial match was not found, and the part is
		// indeterminate,
		// use the indeterminate partId form
		if (!found && selector.isIndeterminate()) {
			partId = "com.pelnelio.mcu.si8051." + mcuName;
			found = true;
		}

		// If an exact, partial or indeterminate match was not found, strip
		// the '-' suffix from the device name and look for a part with the
		// base name.
		if (!found) {
			// Cuts at the first '-', and searches only si8051 groups, not ffd ones.
			int idx = deviceName.indexOf('-');
			if (idx > 0) {
				String partName = deviceName.substring(0, idx);
				for (IPartGroupDescriptor partGroup : Part.manager().getAllGroupDescriptors()) {
					String partGroupName = partGroup.getId();
					if (!partGroupName.startsWith("com.pelnelio.mcu.si8051")) {
						continue;
					}
					for (IPartDescriptor partDesc : partGroup.getParts()) {
						if (partDesc.getName().equalsIgnoreCase(partName)) {
							partId = partDesc.getId();
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
			}
		}

		return partId;
	}

}
