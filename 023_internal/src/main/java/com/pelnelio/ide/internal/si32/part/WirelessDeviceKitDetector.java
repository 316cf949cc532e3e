package com.pelnelio.ide.internal.si32.part;

import com.ember.workbench.kit_db.api.KitDb;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.kit.core.IDeviceKitDetector;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.si32.part.Si32Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the IDeviceKitDetector for Pelnelio wireless kits.
 */
public class WirelessDeviceKitDetector implements IDeviceKitDetector {
	
	/**
	 * Kit registry events for wstk kits drop the cache. The next lookup then rebuilds it from the
	 * registries.
	 */
	public WirelessDeviceKitDetector() {
		Kit.manager().addRegistryListener(new IRegistryListener<IKitDescriptor>() {
			public void eventFired(RegistryEvent<IKitDescriptor> e) {
				IKitDescriptor kitDesc = e.getObject();
				if(kitDesc.getId().startsWith("com.pelnelio.kit.si32.wireless.wstk")) {
					mcuLowerToKitId = null;
				}
			}
		});
		
		Part.manager().addRegistryListener(new IRegistryListener<IPartDescriptor>() {
			public void eventFired(RegistryEvent<IPartDescriptor> e) {
				IPartDescriptor partDesc = e.getObject();
				// The cache is keyed by the labels of the parts on wireless kits.
				if(Si32Part.isWirelessPartName(partDesc.getName())) {
					mcuLowerToKitId = null;
				}
			}
		});

	}
	
	// A cache for mcu's/part to kits mapping
	private volatile Map<String, String> mcuLowerToKitId = null;
	/**
	 * A null cache means rebuild. Synchronization keeps a rebuild from running twice at once, and
	 * the field is volatile so listeners can clear it from any thread.
	 */
	private synchronized Map<String, String> getMcuToKitMap() {
		if(mcuLowerToKitId != null) {
			return mcuLowerToKitId;
		}
		Map<String, String> _mcu2kitId = new HashMap<String, String>();
		for(IKitDescriptor kd : Kit.manager().getAllDescriptors()) {
			if("com.pelnelio.kit.si32.wireless.wstk".equals(kd.getId())) {
				// Skip generic ids..It has no parts
				continue;
			}
			if(kd.getId().startsWith("com.pelnelio.kit.si32.wireless.wstk")) {
				for(String partId : kd.getAllowedPartIds()) {
					IPartDescriptor pd = Part
							.manager().findDescriptor(partId);
					if(pd != null) {
						// Keys are lowercased part labels. If two kits allow the same part, the
						// later kit in the registry wins.
						_mcu2kitId.put(pd.getLabel().toLowerCase(), kd.getId());
					}
				}
			}
		}
		// The map is filled completely before it is published, so readers never see a half-built
		// cache.
		mcuLowerToKitId = _mcu2kitId;
		return _mcu2kitId;
	}
	
	public String getKitInfoFromDeviceSelector(IDeviceMemento selector) {
		String kitName = selector.getKitName();	 
		if (kitName == null)
			return null;
		String family = selector.getKitFamily(); 
		
		if(family == null || "ARM".equals(family)) {
			int boardID = selector.getBoardId();
			switch(boardID) {				
			// Lookup order: kit DB by board and revision, then by board id and variant, then the
			// MCU cache, then the generic wstk kit.
			case 0xFA1: // Pelnelio 
			case 0x4001:
				// Try by boardversion and Pelnelio state. 
				// Not by KIT_Name..don't relay on fixing the kitName
				String boardvRev = selector.getMcuBoardName();
				if(boardvRev == null) {
					// Could be an empty board..so give the catch all
					return "com.pelnelio.kit.si32.wireless.wstk";
				}
				boardvRev = boardvRev.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Example: "BRD4100A Rev. A01" becomes "BRD4100ArevA01".
				boardvRev = boardvRev.replace("Rev.", "rev");
				
				List<String> devkits = KitDb.instance().getBoardVarientRevKits(boardvRev);
				if(devkits.size() == 0) {
					// Pick everything except the last character before "rev" as board id,
					// and the last character as variant
					String boardIdVariant = boardvRev.split("rev")[0];
					// From "BRD4100ArevA01" this gives board id "BRD4100" and variant "A". The
					// split on "rev" is case-sensitive.
					String boardId = boardIdVariant.substring(0, boardIdVariant.length()-1);
					String boardvariant = boardIdVariant.substring(boardIdVariant.length()-1);
					devkits = KitDb.instance().getBoardKits(boardId, boardvariant, null);
				}
				
				if(devkits.size() > 0) {
					// Only the first DB kit is used. A registered kit id must end with it in
					// lowercase.
					String kitId = devkits.get(0).toLowerCase(); 
					for (IKitDescriptor kd : Kit.manager().getAllDescriptors()) {
						if ("com.pelnelio.kit.si32.wireless.wstk".equals(kd.getId()))
							continue;
						if(kd.getId().endsWith(kitId)) {
							// The first matching kit is returned
							return kd.getId();
						}
					}
				}
				if(selector.getMCUName() != null) {
					String id = getMcuToKitMap().get(selector.getMCUName().toLowerCase());
					if(id != null) {
						return id;
					}
				}
				// Pelnelio wireless device. Return a generic kit
				return "com.pelnelio.kit.si32.wireless.wstk";
			// Any other board id falls through to return null.
			default:
			}
		}
		return null;
	}
}
