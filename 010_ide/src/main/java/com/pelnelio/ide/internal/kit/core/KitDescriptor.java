/*
 * Kit descriptor built from the kit model that derives the allowed part IDs and a compatibility
 * string for each part. These come from the model's contained parts or, if it lists none, from the
 * base kit set through setBaseKitDescriptor. They stay cached until the base kit changes. Unless
 * the model gives its own non-empty partCompatibility, the joined per-part strings are written
 * back as that property. The base kit, when present, serves as the property parent.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitProperties;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KitDescriptor extends BaseDescriptor implements IKitDescriptor {

	private List<String> parts;
	private Map<String,String> partCompatMap;
	private IKitDescriptor baseKit;
	
	/**
	 * True when partCompatibility was a non-empty list or string at construction; in that case the
	 * generated value never overwrites it.
	 */
	private boolean hasCustomPartCompatibility;

	public KitDescriptor(MDescriptor desc) {
		super(desc);
		// The part compatibility may be specified at the kit level as
		// "partCompatibility". If it is not, it is generated from the
		// contained parts.
		Object partCompat = getProperty("partCompatibility"); //$NON-NLS-1$
		hasCustomPartCompatibility = partCompat instanceof List<?> ? !((List<?>) partCompat).isEmpty()
				: partCompat instanceof String && !TextUtils.isEmpty((String) partCompat);
	}

	protected String getDefaultPropertyScope() {
		return KitProperties.PROPERTY_SCOPE;
	}
	
	@Override
	public MKit getModel() {
		return (MKit) super.getModel();
	}

	@Override
	public String getShortLabel() {
		String label = (String) getProperty(KitProperties.SHORT_LABEL);
		if (!TextUtils.isEmpty(label)) {
			return label;
		}
		// Falls back to the full label when no short label is set or it is empty.
		return getLabel();
	}
	
	@Override
	public String getCategoryLabel() {
		return (String) getProperty(KitProperties.CATEGORY);
	}
	
	/**
	 * Synchronized together with setBaseKitDescriptor, which clears both caches so they are
	 * rebuilt here.
	 */
	protected synchronized void ensurePartInfo() {
		if (parts == null || partCompatMap == null) {
			parts = new ArrayList<String>();
			partCompatMap = new HashMap<String,String>();
			
			if (!getModel().getContainedParts().isEmpty()) {
				for (MContainedPart mcp : getModel().getContainedParts()) {
					parts.add(mcp.getId());
					String compat = mcp.getPartCompatibility();
					if (compat == null) {
						// A contained part without its own compatibility string uses its ID, e.g.
						// part X maps to X.
						compat = mcp.getId();
					}
					partCompatMap.put(mcp.getId(), compat);
				}
				
			} else {
				// The base kit's parts are inherited only when the model lists none; with no base
				// kit, both collections stay empty.
				if (baseKit != null) {				    
					for (String partId : baseKit.getAllowedPartIds()) {
						parts.add(partId);
						String compat = baseKit.getAllowedPartCompatibility(partId);
						partCompatMap.put(partId, compat);
					}
				}
			}
			
			if (!hasCustomPartCompatibility) {
				// Just set it directly
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> ent : partCompatMap.entrySet()) {
					// Values are joined in HashMap order with a trailing space, e.g. parts A and B
					// give "A B " or "B A ".
					sb.append(ent.getValue()).append(' ');
				}
				setProperty("partCompatibility", sb.toString()); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	public String[] getAllowedPartIds() {
		ensurePartInfo();
		return parts.toArray(new String[parts.size()]);
	}

	@Override
	public String getAllowedPartCompatibility(String part) {
		if (part == null) {
			return null;
		}
		ensurePartInfo();
		// Asking for a part outside the kit throws instead of returning null.
		if (!parts.contains(part)) {
			throw new IllegalArgumentException("no such part " + part + " in kit " + getId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return partCompatMap.get(part);
	}

	@Override
	public String getAllowedPartCompatibility() {
		// The none kit answers "ALL" without looking at any parts.
		if (getId().equals(KitManager.NONE_KIT_ID)) {
			return "ALL"; //$NON-NLS-1$
		}
		String[] allParts = getAllowedPartIds();
		StringBuilder compatList = new StringBuilder();
		for (String part : allParts) {
			String partCompat = getAllowedPartCompatibility(part);
			// Empty strings are skipped and the trailing space trimmed, e.g. A and B give "A B" in
			// declared order.
			if (!TextUtils.isEmpty(partCompat)) {
				compatList.append(partCompat).append(" ");
			}
		}
		return compatList.toString().trim();
	}

	@Override
	public String getBaseKitId() {
		return getModel().getBase();
	}

	@Override
	protected IDescriptor getPropertyParent() {
		return baseKit != null ? baseKit : super.getPropertyParent();
	}

	public synchronized void setBaseKitDescriptor(IKitDescriptor baseKit) {
		// Clearing both caches makes the next ensurePartInfo derive the parts again from the new
		// base kit.
		parts = null;
		partCompatMap = null;
		this.baseKit = baseKit;
	}

	@Override
	public IKitDescriptor getBaseKitDescriptor() {
		return baseKit;
	}
	
	@Override
	public boolean isFixedFunction() {
		// The cast unboxes the value, so the property must hold a Boolean.
		return (Boolean) getProperty(KitProperties.FIXED_FUNCTION);
	}

	@Override
	public boolean isBareBoard() {
		return (Boolean) getProperty(KitProperties.BARE_BOARD);
	}
}
