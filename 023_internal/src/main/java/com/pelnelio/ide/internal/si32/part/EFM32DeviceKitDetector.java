/*
 * Maps a connected debug board to an EFM32 kit id by its board id, reading the MCU name where one
 * board id covers several kits. A null kit name, a family other than ARM, or an unlisted board id
 * yields null.
 */
package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.kit.core.IDeviceKitDetector;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An implementation of the IDeviceKitDetector for EFM32 Pelnelio kits.
 */
public class EFM32DeviceKitDetector implements IDeviceKitDetector {
	public String getKitInfoFromDeviceSelector(IDeviceMemento selector) {
		String kitName = selector.getKitName();
		if (kitName == null)
			return null;
		String family = selector.getKitFamily();
		
		// A missing kit family is treated the same as ARM.
		if(family == null || "ARM".equals(family)) {
			int boardID = selector.getBoardId();
			// Each board id is matched both as a decimal and as a hex value
			switch(boardID)  {
			
			case 2001 :
			case 0x2001 :
				return "com.pelnelio.kit.si32.efm32.efm32g.stkxxx.g890";  //$NON-NLS-1$
			case 2200 :
			case 0x2200 : //GG
				return "com.pelnelio.kit.si32.efm32.efm32gg.stk3700";  //$NON-NLS-1$
			case 2201 :
			case 0x2201 : //lg
				return "com.pelnelio.kit.si32.efm32.efm32lg.stk3600";  //$NON-NLS-1$
			case 2400 :
			case 0x2400 : //wg
				return "com.pelnelio.kit.si32.efm32.efm32wg.stk3800";  //$NON-NLS-1$
			// Both 2011 and 2012, in decimal or hex, lead to the same HG kit.
			case 2011 :
			case 2012 :
			case 0x2011 : // HG
			case 0x2012 : // HG
				return "com.pelnelio.kit.si32.efm32.efm32hg.slstk3400a";  //$NON-NLS-1$
			case 2010 :
			case 0x2010 : // ZG
				return "com.pelnelio.kit.si32.efm32.efm32zg.stk3200";  //$NON-NLS-1$
			case 2500 :
			case 0x2500 : // pg
				return "com.pelnelio.kit.si32.efm32.efm32pg.slstk3401a";  //$NON-NLS-1$
			case 2100 :
			case 0x2100 : // tg
				return "com.pelnelio.kit.si32.efm32.efm32tg.stk3300";  //$NON-NLS-1$
			// Board 3201 hosts several kits; the MCU name prefix picks one, checked so EFM32GG,
			// EFM32LG and EFM32WG match before the shorter EFM32G. A null or unmatched name breaks
			// out of the switch and ends in null.
			case 3201 :
			case 0x3201 :
				String mcuName = selector.getMCUName();
				if (mcuName == null) {
					break;
				} else if (mcuName.startsWith("EFM32GG")) {
					return "com.pelnelio.kit.si32.efm32.efm32gg.dk3750";
				} else if (mcuName.startsWith("EFM32LG")) {
					return "com.pelnelio.kit.si32.efm32.efm32lg.dk3650";
				} else if (mcuName.startsWith("EFM32WG")) {
					return "com.pelnelio.kit.si32.efm32.efm32wg.dk3850";
				} else if (mcuName.startsWith("EFM32G")) {
					return "com.pelnelio.kit.si32.efm32.efm32g.dk3550";
				} else {
					break;
				}
			// For board 3200, only an EFM32G890 name selects the g890 kit; any other name,
			// including null, falls back to g290.
			case 3200 :
			case 0x3200 :
				mcuName = selector.getMCUName();
				if (mcuName != null && mcuName.startsWith("EFM32G890")) {
					return "com.pelnelio.kit.si32.efm32.efm32g.dkxxx.g890";
				} else {
					return "com.pelnelio.kit.si32.efm32.efm32g.dkxxx.g290";
				}
			}
		}
		return null;
	}
}
