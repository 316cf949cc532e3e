/*
 * Holds the part and group descriptors read from part databases. A refresh reads all databases
 * with a new PartReader and swaps in both the part set and the group map. The group lookups read
 * that map after ensureSync. Loading one database at a time through the base class is not
 * supported, since PartReader reads all of them together. The static methods fill a
 * RegistryConfigFactory with this bundle's id, preference scope and extension names.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.manager.BaseDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.manager.IPartRegistry;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main registry for devices, based on part databases (*.parts).
 * The part database files are XML based EMF models.
 */
public class PartRegistry extends BaseDatabaseBackedRegistry<IPartDescriptor> implements IPartRegistry {
	
	private static final String EXTENSION_PART_SUPPORT = "partSupport";
	private static final String PART_DATABASE_ELEMENT = "partDatabase";
	

	protected static final String PART_SUPPORT_EXTENSION_NAME = "partSupport";

	protected static final String PREF_SCOPE = "partManager/";
	/**
	 * Replaced as a whole under its lock by syncState. Groups in it have this registry set, and
	 * groups dropped from it get null.
	 */
	private Map<String, IPartGroupDescriptor> groupDescs = Collections.synchronizedMap(new HashMap<String, IPartGroupDescriptor>());

	public PartRegistry(IDatabaseBackedRegistryConfig<IPartDescriptor> cfg) {
		super(cfg);
	}
	
	/**
	 * Unlike setupFactory, sets neither test mode nor an extension manager.
	 */
	static RegistryConfigFactory<IPartDescriptor> createFactory() {
		return RegistryConfigFactory.forDescriptor(IPartDescriptor.class, PartDescriptor.class)
			.forBundle(Activator.ID)
			.withPreferenceScope(PREF_SCOPE)
			.persistTransientDescriptors(false)
			.withExtensionName(EXTENSION_PART_SUPPORT)
			.withExtensionDatabaseElement(PART_DATABASE_ELEMENT);
	}

	static RegistryConfigFactory<IPartDescriptor> setupFactory(RegistryConfigFactory<IPartDescriptor> config, IExtensionManager extMgr, boolean isTestMode) {
		return config
			.forBundle(Activator.ID)
			.withPreferenceScope(PREF_SCOPE)
			.isTestMode(isTestMode)
			.persistTransientDescriptors(false)
			.withExtensionManager(extMgr)
			.withExtensionName(EXTENSION_PART_SUPPORT)
			.withExtensionDatabaseElement(PART_DATABASE_ELEMENT)
		;
	}

	
	@Override
	protected synchronized void fetchDescriptorsFromDatabases() throws Exception {
		// Copied before reading, so syncState gets the descriptors as they were before this read.
		Collection<IPartDescriptor> origPartDescs = new ArrayList<IPartDescriptor>(getDescriptorsMap().values());
		PartReader reader = new PartReader(databaseURIs, this.databaseURIBundles);
		try {
			reader.loadDatabases();
		} finally {
			// Runs even when loadDatabases throws. Whatever the reader got, such as every group
			// except the removed placeholder subtrees, is still published before the exception
			// propagates.
			syncState(origPartDescs,reader.getPartDescriptors(),reader.getPartGroupDescriptors());
		}
	}

	@Override
	protected List<IPartDescriptor> doLoadDatabase(URI databaseURI) throws Exception {
		// Loading goes through PartReader in fetchDescriptorsFromDatabases, which needs all
		// databases at once to resolve parents across files.
		throw new UnsupportedOperationException();
	}

	protected void syncState(Collection<IPartDescriptor> origPartDescs, Collection<IPartDescriptor> newDescs,
			Map<String, IPartGroupDescriptor> newGroupDescs) {
		syncState(origPartDescs, newDescs);
		// Old groups are detached first. The map contents are then swapped under the map's own
		// lock, so its other synchronized calls wait out the clear and putAll, and the new groups
		// are attached afterwards.
		for(IPartGroupDescriptor oldGroup:groupDescs.values()) {
			((IWriteableDescriptor)oldGroup).setRegistry(null);
		}
		synchronized (groupDescs) {
			groupDescs.clear();
			groupDescs.putAll(newGroupDescs);
		}
		for(IPartGroupDescriptor newGroup:groupDescs.values()){
			((IWriteableDescriptor)newGroup).setRegistry(this);
		}
	}

	@Override
	public IPartGroupDescriptor[] getAllGroupDescriptors() {
		ensureSync();
		return groupDescs.values().toArray(new IPartGroupDescriptor[groupDescs.values().size()]);
	}
	
	@Override
	public String[] getAllGroupDescriptorIds() {
		ensureSync();
		return groupDescs.keySet().toArray(new String[groupDescs.keySet().size()]);
	}

	@Override
	public IPartGroupDescriptor findGroupDescriptor(String id) {
		ensureSync();
		return groupDescs.get(id);
	}
	
	@Override
	public IPartGroupDescriptor[] findAllGroupDescriptorsFor(String...ids) {
		ensureSync();
		List<IPartGroupDescriptor> foundDescs = new ArrayList<IPartGroupDescriptor>();
		// Null and unknown ids are skipped. Results follow the order of ids, and a repeated id
		// yields its group twice.
		for(String id:ids) {
			if (id==null) continue;
			IPartGroupDescriptor desc = groupDescs.get(id);
			if (desc!=null){
				foundDescs.add(desc);
			}
		}
		return ArrayUtils.toArray(IPartGroupDescriptor.class, foundDescs);
	}

	@Override
	public IPartGroupDescriptor[] getRootGroupDescriptors() {
		IPartGroupDescriptor[] groups = getAllGroupDescriptors();
		List<IPartGroupDescriptor> roots = new ArrayList<IPartGroupDescriptor>(groups.length);
		for(IPartGroupDescriptor group:groups){
			// A root is a group with no parent, such as a top-level collection group without a
			// parent attribute.
			if (group.getParent()==null) {
				roots.add(group);
			}
		}
		return roots.toArray(new IPartGroupDescriptor[roots.size()]);
	}

	
	@Override
	protected IDescriptorCompatibilityAdapter<IPartDescriptor> createDescriptorCompatibilityAdapter() {
		return new PartManagerCompatibility();
	}

	@Override
	public IPartOrGroupDescriptorBase<IPartDescriptor>[] findAllPartOrGroupDescriptorsFor(String...ids) {
		IPartDescriptor[] parts = this.findAllDescriptorsFor(ids);
		IPartGroupDescriptor[] groups = this.findAllGroupDescriptorsFor(ids);
		// merge
		if (parts.length==0&&groups.length==0)
			return new IPartOrGroupDescriptorBase[0];
		
		if (parts.length==0)
			return Arrays.copyOf(groups, groups.length, IPartOrGroupDescriptorBase[].class);
		
		if (groups.length==0)
			return Arrays.copyOf(parts, parts.length, IPartOrGroupDescriptorBase[].class);
		
		IPartOrGroupDescriptorBase[] arr = new IPartOrGroupDescriptorBase[parts.length+groups.length];
		
		System.arraycopy(parts, 0, arr, 0, parts.length);
		System.arraycopy(groups, 0, arr, parts.length, groups.length);
		
		return arr;
	}

}
