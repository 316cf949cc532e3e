package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.core.manager.BaseEntityProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartProvider;
import com.pelnelio.ide.internal.part.core.PartManager;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * This is a part provider that provides generic parts created from descriptor data.
 */
public class StockPartProvider extends BaseEntityProvider<IPartDescriptor, IPart> implements IPartProvider {

	/**
	 * Maps part ids to part objects. Part objects must be guaranteed
	 * at all times to be only one instance per descriptor.
	 */
	private Map<String,IPart> partMap = new HashMap<String, IPart>();

	/**
	 * Returns a collection of all the parts created by this provider so far.
	 */
	@Override
	synchronized public IPart[] getEntities() {
		// Returns a snapshot, so parts created later are not reflected in it.
		IPart[] parts = new IPart[partMap.values().size()];
		return partMap.values().toArray(parts);
	}

	/**
	 * Returns a part object for a given {@link IPartDescriptor descriptor}
	 * by instantiating a part.
	 * @param desc the descriptor to retrieve a part for.
	 */
	@Override
	synchronized public IPart getEntity(IPartDescriptor desc) throws CoreException {
		if (desc == null) {
			return null;
		}
		IPart part = partMap.get(desc.getId());
		if (part == null) {
			// Requires the manager to be a PartManager. A CoreException is passed to the caller, and
			// no part is created or cached.
			IPartGroup parentGroup = ((PartManager)manager).getGroup(desc.getParent());
			part = createPart(desc, parentGroup);
			// A null result is not cached, so creation is retried on the next call.
			if (part != null) {
				partMap.put(desc.getId(), part);
			}
		}
		return part;
	}

	/**
	 * Creates a new part of the appropriate type for the part descriptor. 
	 * Each IPartDescriptor could have its own implementation. These
	 * parts could perform specialized functions on the IPart object.
	 * @param desc the part descriptor
	 * @param parentGroup the parent group of the part
	 */
	protected IPart createPart(IPartDescriptor desc, IPartGroup parentGroup) {
		// Subclasses override this to return specialized parts, built with this provider's bundle
		// id.
		return new BasePart(desc, parentGroup, providingBundle);
	}
}
