/*
 * Kit entity that resolves its descriptor's allowed part IDs into part descriptors through the
 * part manager and caches the list. A listener on the part registry clears the cache on any event.
 * Readers loop until they see a non-null list, so a reset during resolution causes another pass.
 * Part availability compares the resolved parts against the declared IDs.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitProperties;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Kit entity that resolves the allowed parts of its kit descriptor
 * through the part manager.
 */

public class BaseKit extends BaseDescriptorEntity<IKitDescriptor> implements IKit {

	private IPartManager partMgr;
	// May be null if not yet resolved
	private List<IPartDescriptor> parts;
	private IRegistryListener<IPartDescriptor> partListener;

	public BaseKit(IPartManager partMgr, final IKitDescriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
		this.partMgr = partMgr;
		// Any part registry event clears the cache, so the next query resolves the parts again.
		this.partListener = new IRegistryListener<IPartDescriptor>() {
			public void eventFired(RegistryEvent<IPartDescriptor> event) {
				synchronized (BaseKit.this) {
					parts = null;
				}
			}			
		};
		partMgr.addRegistryListener(this.partListener);
	}

	protected String getDefaultPropertyScope() {
		return KitProperties.PROPERTY_SCOPE;
	}

	protected void ensurePartInfo() {
		partMgr.ensureSync();
		if (parts == null) {

			List<IPartDescriptor> newParts = new ArrayList<IPartDescriptor>();  
			for (String partId : getDescriptor().getAllowedPartIds()) {
				IPartDescriptor part = partMgr.findDescriptor(partId);  
				// Unknown part IDs are left out of the list, which is what makes arePartsAvailable
				// return false.
				if (part == null) {
					// Missing parts are only reported in development launches.
					if (DevModeUtils.isPlatformPDELaunch()) {
						Activator.reporter.logError("missing part " + partId + " referenced in kit " + getId());					
					} 
				} else {
					newParts.add(part);
				}
			}
			
			synchronized (this) {
				parts = newParts;
			}
		}
	}

	private List<IPartDescriptor> currentParts() {
		List<IPartDescriptor> current;
		// Loops because the listener can clear the cache between ensurePartInfo and this read.
		do {
			ensurePartInfo();
			synchronized (this) {
				current = parts;
			}
		} while (current == null);
		return current;
	}

	@Override
	public boolean arePartsAvailable() {
		List<IPartDescriptor> parts = currentParts();
		// Example: a kit declaring three part IDs, of which two resolve, gives 2 != 3, so false.
		return parts.size() == getDescriptor().getAllowedPartIds().length;
	}
	
	@Override
	public IPartDescriptor[] getAllowedPartDescriptors() {
		List<IPartDescriptor> parts = currentParts();
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

	@Override
	public String getAllowedPartCompatibility(IPartDescriptor part) {
		if (part == null) {
			return null;
		}
		return getDescriptor().getAllowedPartCompatibility(part.getId());
	}

	@Override
	public boolean isNoneKit() {
		return KitManager.NONE_KIT_ID.equals(getId());
	}
	
}
