package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.core.manager.BaseEntityProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartGroupProvider;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * This is the stock part group provider.
 */
public class StockPartGroupProvider extends BaseEntityProvider<IPartGroupDescriptor, IPartGroup> implements IPartGroupProvider {

	/**
	 * Maps part group ids to part group objects. Part group objects must be guaranteed
	 * at all times to be only one instance per descriptor.
	 */
	private Map<String,IPartGroup> groupMap = new HashMap<String, IPartGroup>();

	/**
	 * Returns a collection of all the part groups created by this provider so far.
	 */
	@Override
	synchronized public IPartGroup[] getEntities() {
		// Returns a snapshot, so groups created later are not reflected in it.
		return groupMap.values().toArray(new IPartGroup[groupMap.size()]);
	}

	/**
	 * Returns a part group object for a given {@link IPartGroupDescriptor descriptor}
	 * by instantiating a part group, potentially instantiating all its ancestors.
	 * @param desc the descriptor to retrieve a part group for.
	 * @return the associated part group
	 * @throws CoreException 
	 */
	@Override
	synchronized public IPartGroup getEntity(IPartGroupDescriptor desc) throws CoreException {
		// A null descriptor returns null. This also ends the parent recursion, giving top-level
		// groups a null parent.
		if (desc == null) {
			return null;
		}
		IPartGroup grp = groupMap.get(desc.getId());
		if (grp == null) {
			// Ancestors are created first, so each group's parent is the cached instance. The
			// method's lock is reentrant, so this recursive call does not block.
			IPartGroup parent = getEntity(desc.getParent());
			grp = createPartGroup(desc, parent, providingBundle);
			// A null result is not cached, so creation is retried on the next call.
			if (grp != null) {
				groupMap.put(desc.getId(), grp);
			}
		}
		return grp;
	}
	/**
	 * Creates a new part group of the appropriate type for the part group descriptor. 
	 * Each IPartGroupDescriptor could have its own implementation. These
	 * part groups could perform specialized functions on the IPartGroup object.
	 */
	protected PartGroup createPartGroup(IPartGroupDescriptor groupDesc, IPartGroup parent, String providingBundleId) throws CoreException {
		// Subclasses override this to return specialized groups.
		return new PartGroup(groupDesc, parent, providingBundleId);
	}
}
