package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceDebugDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceDebugInfoRegistry;
import com.pelnelio.ide.part.core.IPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * Maps part or group IDs to debug descriptors contributed by the deviceDebugSupport extension.
 * Lookups start at a part and walk up through its parent groups.
 */
public class DeviceDebugRegistry extends BaseExtensionBackedRegistry<IDeviceDebugDescriptor> implements IDeviceDebugInfoRegistry {

	/**
	 * Create and initialize an instance of this registry.
	 */
	public static IDeviceDebugInfoRegistry create() {
		return new DeviceDebugRegistry(false);
	}

	/**
	 * Create an instance of this registry in test mode and start its extension manager.
	 */
	public static IDeviceDebugInfoRegistry createForTesting() {
		DeviceDebugRegistry registry = new DeviceDebugRegistry(true);
		// In test mode the extension manager is started here, so the registry is populated before
		// it is returned; create() does not start it.
		registry.getExtensionManager().startup();
		return registry;		
	}
	
	static final String DEBUG_INFO = "debugInfo"; //$NON-NLS-1$
	public static final String DEVICE_DEBUG_SUPPORT_NAME = "deviceDebugSupport"; //$NON-NLS-1$

	/** Attribute on the registry descriptor elements. References part or group IDs. */
	private static final String ATTR_PART_OR_GROUP_ID = "partOrGroupId"; //$NON-NLS-1$
	/** Attribute for a unique ID. */
	private static final String ATTR_ID = "id"; //$NON-NLS-1$

	/* Part or group id's to descriptors. While multiple descriptors can match the same part id, only the
	 * first matching descriptor is applied. */
	private Map<String, List<IDeviceDebugDescriptor>> partOrGroupToDescriptorsMap = new HashMap<String, List<IDeviceDebugDescriptor>>();
	
	/** Used to generate unique ID's for descriptors that have no ID and share a part or group id. */
	private int gUnique;
	
	/** Constructor. Used by {@link #create()} and {@link #createForTesting()}. */
	private DeviceDebugRegistry(boolean isTestMode) {
		super(RegistryConfigFactory.forDescriptor(IDeviceDebugDescriptor.class, DeviceDebugDescriptor.class)
					.isTestMode(isTestMode)
					.forBundle("com.pelnelio.ide.tcf.agent") //$NON-NLS-1$
					.withExtensionName(DEVICE_DEBUG_SUPPORT_NAME)
					.withExtensionDescriptorElement(DEBUG_INFO, "deviceDebug") //$NON-NLS-1$
					.persistTransientDescriptors(false)
					.withNoPreferences()
					.createExtensionBackedRegistryConfig());
	}

	/** There are no alias for the debug descriptors so return null. */
	protected String getNameAttribute() {
		return null;
	}

	/** Creates the descriptor. If it was successful wrt being valid then we set the relevant manager values. */
	@Override protected IDeviceDebugDescriptor createDescriptor(IConfigurationElement el, Object context) {
		DeviceDebugDescriptor desc = (DeviceDebugDescriptor) super.createDescriptor(el, context);
		if (desc != null) {
			String id = el.getAttribute(ATTR_ID);
			boolean noIdSpecified = TextUtils.isEmpty(id);
			String partOrGroupId = el.getAttribute(ATTR_PART_OR_GROUP_ID);
			// A descriptor is rejected only when both attributes are empty. One with an id but no
			// partOrGroupId is still accepted and filed under that empty partOrGroupId.
			if (TextUtils.isEmpty(partOrGroupId) && noIdSpecified) {
				reporter.logError("deviceDebugSupport extension does not specify " + ATTR_PART_OR_GROUP_ID + ":\n" + desc); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			
			desc.setPartOrGroupId(partOrGroupId);

			// Setup the descriptor name. Might need to generate a unique ID if not set.
			if (noIdSpecified) {
				id = partOrGroupId;
				if (findDescriptor(id) != null) {
					// The counter is shared by all IDs. For example, a second unnamed descriptor
					// for "A" becomes "A#1", and a later one for "B" becomes "B#2".
					id = partOrGroupId + "#" + ++gUnique; //$NON-NLS-1$
				}
			}
			
			desc.setName(id);
			desc.setConfigurationElement(el);
			desc.setRegistry(this);
		}
		
		return desc;
	}
	
	/** Keep our registry of part or group id's to descriptors in sync here. */
	@Override protected void onDescriptorAdded(IDeviceDebugDescriptor desc) {
		super.onDescriptorAdded(desc);
		// Descriptors with the same ID keep their registration order, and getDeviceDescriptors
		// relies on that order to pick one.
		List<IDeviceDebugDescriptor> ds = partOrGroupToDescriptorsMap.get(desc.getPartOrGroupId());
		if (ds == null) {
			ds = new ArrayList<IDeviceDebugDescriptor>(1);
			partOrGroupToDescriptorsMap.put(desc.getPartOrGroupId(), ds);
		}
		ds.add(desc);
	}

	/** See onDescriptorAdded. */
	@Override protected void onDescriptorRemoved(IDeviceDebugDescriptor desc) {
		List<IDeviceDebugDescriptor> ds = partOrGroupToDescriptorsMap.get(desc.getPartOrGroupId());
		if (ds != null) {
			ds.remove(desc);
			if (ds.isEmpty()) {
				// Empty lists are dropped, so every key in the map has at least one descriptor.
				partOrGroupToDescriptorsMap.remove(desc.getPartOrGroupId());
			}
		}
		// The base class is notified last, mirroring onDescriptorAdded, which notifies it first.
		super.onDescriptorRemoved(desc);
	}

	/**
	 * Returns the paths of the nearest level that has a usable descriptor: the part first, then
	 * each parent. A null attrs counts as an empty map. The result is never null; it is an empty
	 * array when nothing applies.
	 */
	@Override public IPath[] getDeviceDescriptors(IPart part, Map<String, Object> attrs) {
		if (attrs == null) 
			attrs = Collections.emptyMap();
		
		// see if there are any descriptors which match the device name or a parent group of the
		// specified device; these might be applicable to the specific device.
		for (IPartOrGroupDescriptorBase d = part; d != null; d = (IPartOrGroupDescriptorBase) d.getParent()) {
			List<IDeviceDebugDescriptor> descs = partOrGroupToDescriptorsMap.get(d.getId());
			if (descs == null)
				continue;
			
			// If there is a descriptor indicating that it is applicable to the specified attributes,
			// then use its paths.
			for (IDeviceDebugDescriptor desc : descs) {
				// An attribute match wins even if its paths are empty. The search stops here and
				// does not fall back to other descriptors or parent groups.
				if (desc.matches(attrs)) {
					return desc.fetchDescriptorPaths();
				}
			}
			
			// Otherwise, just use the first descriptor which comes across which supplies paths.
			for (IDeviceDebugDescriptor desc : descs) {
				IPath[] paths = desc.fetchDescriptorPaths();
				if (paths.length != 0) {
					return paths;
				}
			}
		}

		// Otherwise, no descriptors found for the specific device.
		return new IPath[0];
	}
}
