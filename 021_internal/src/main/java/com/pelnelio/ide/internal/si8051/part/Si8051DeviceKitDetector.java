package com.pelnelio.ide.internal.si8051.part;

import com.pelnelio.ide.internal.api.kit.core.IDeviceKitDetector;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

public class Si8051DeviceKitDetector implements IDeviceKitDetector {

	public Si8051DeviceKitDetector() {
	}

	@Override
	public String getKitInfoFromDeviceSelector(IDeviceMemento selector) {
		String inferredKitInfo = null;

		// If kit info is available, see if we can map from hw id back to kit
		if (selector.getKitName() != null && (selector.getKitFamily() == null || "8051".equals(selector.getKitFamily()))) {
			int boardID = selector.getBoardId();
			switch (boardID) {
			// Each board id is accepted both as a decimal literal and as a hexadecimal literal
			// with the same digits.
			case 5000:
			case 0x5000:
				// EFM8UB1 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8ub1_slstk2000a";
				break;
			case 5001:
			case 0x5001:
				// EFM8UB2 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8ub2_slstk2001a";
				break;
			case 5100:
			case 0x5100:
				// EFM8SB2 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8sb2_slstk2011a";
				break;
			case 5101:
			case 0x5101:
				// EFM8SB1 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8sb1_slstk2010a";
				break;
			case 5200:
			case 0x5200:
				// EFM8BB1 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8bb1_slstk2020a";
				break;
			case 5201:
			case 0x5201:
				// EFM8BB2 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8bb2_slstk2021a";
				break;
			case 5300:
			case 0x5300:
				// EFM8LB1 Starter Kit
				inferredKitInfo = "com.pelnelio.kit.si8051.efm8lb1_slstk2030a";
				break;
			}
		}

		// Check for no kit info with an MCU name.
		// Handle that by patching up the MCU name and
		// mapping that to a matching kit.
		if (inferredKitInfo == null && selector.getKitName() == null && selector.getMCUName() != null && "8051".equals(selector.getMCUFamily())) {
			String mcuName = selector.getMCUName().toUpperCase();

			// If we've got an EFM8 part of some kind cut off at last '-' part
			// seen.
			if (mcuName.startsWith("EFM8")) {

				// First, cut off everything at last '-' character
				int idx = mcuName.lastIndexOf('-');
				// A '-' at index 0 is kept, since the index must be positive.
				if (idx > 0) {
					mcuName = mcuName.substring(0, idx);
				}

				// Next, if the suffix starts with 'F', is followed by one or
				// more numbers and ends with 'G', then cut it off
				// such that <symbolName>FNNNG -> <symbolName>
				idx = mcuName.lastIndexOf('F');
				if (idx > 0) {
					String suffix = mcuName.substring(idx);
					// The suffix must be the whole tail from the last 'F', so "F16G" is removed
					// but "F16" or "F16GX" is kept.
					if (suffix.matches("F\\d+G")) {
						mcuName = mcuName.substring(0, idx);
					}
				}
			}

			String kitName;
			// Only Toolstick adapters take this path; every other case tries a lowercase
			// "<name>dk" id.
			if ("Toolstick".equals(selector.getAdapterType()) && mcuName.startsWith("C8051F")) {

				// Drops the six-character "C8051F" prefix, leaving only the digits and anything
				// after them.
				String mcuSuffix = mcuName.substring(6);

				if (mcuSuffix.equals("330")) {
					// '330 maps to the suffix-less kit
					mcuSuffix = "";
				}

				if (mcuSuffix.equals("362")) {
					// '362 maps to the 360 kit
					mcuSuffix = "360";
				}

				// First try <suffix>sk
				kitName = "com.pelnelio.kit.si8051.toolstick" + mcuSuffix + "sk";

				// Tried in order sk, then dc, then adc for suffixes starting with 530; the first
				// registered descriptor is used.
				if (Kit.manager().findDescriptor(kitName) != null) {
					inferredKitInfo = kitName;
				} else {
					// Second try <suffix>dc
					kitName = "com.pelnelio.kit.si8051.toolstick" + mcuSuffix + "dc";

					if (Kit.manager().findDescriptor(kitName) != null) {
						inferredKitInfo = kitName;
					} else if (mcuSuffix.startsWith("530")) {
						// Third try <suffix>adc
						kitName = "com.pelnelio.kit.si8051.toolstick" + mcuSuffix + "adc";
						if (Kit.manager().findDescriptor(kitName) != null) {
							inferredKitInfo = kitName;
						}
					}
				}
			} else {
				// Then try <mcuNameLower>dk
				kitName = "com.pelnelio.kit.si8051." + mcuName.toLowerCase() + "dk";
				if (Kit.manager().findDescriptor(kitName) != null) {
					inferredKitInfo = kitName;
				}
			}
		}

		// Null when neither a board id nor a derived kit id matched.
		return inferredKitInfo;
	}
}
