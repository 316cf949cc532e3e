/*
 * Builds versioned lookups on top of BaseManager's descriptor search and find(desc).
 * findAnyVersion maps every descriptor sharing a versionless id to its entity. find returns the
 * first of those entities whose version equals the requested one.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Version;

/**
 * Implements some of the methods of <code>IVersionedManager</code> in terms of lower methods
 * In these <code>Entity</code> extends <code>IDescribableVersionedEntity</code> rather than
 * <code>IVersionedEntity</code> to enable matching with a version range
 */
public abstract class BaseVersionedManager<Descriptor extends IVersionedDescriptor, Entity extends IDescribableVersionedEntity<Descriptor>> extends BaseManager<Descriptor, Entity> implements IVersionedManager<Descriptor, Entity> {
	protected BaseVersionedManager(IManagerConfig<Descriptor, Entity> config) {
		super(config);
	}

	@Override
	public Entity[] findAnyVersion(String versionlessId) {
		Descriptor[] descs = findDescriptorsAnyVersion(versionlessId);
		List<Entity> ents = new ArrayList<Entity>(descs.length);
		for (Descriptor desc : descs) {
			Entity ent = find(desc);
			if (ent != null)
				ents.add(ent);
		}
		// Descriptors without an entity are left out, so the array can be shorter than descs.
		return ArrayUtils.toArray(getConfig().getEntityIntfClass(), ents);
	}

	@Override
	public Entity find(String versionlessId, Version matchVersion) {
		Descriptor[] descs = findDescriptorsAnyVersion(versionlessId);
		for (Descriptor desc : descs) {
			Entity ent = find(desc);
			if (ent != null)
				if (ent.getVersion().compareTo(matchVersion) == 0)
					return ent;
		}
		return null;
	}
	
}
