/*
 * Manages parts and the part groups that contain them, on top of a generic descriptor manager
 * whose registry is a database-backed PartRegistry. The static factories build a config (test
 * mode, plugin filter and, for staging, a separate preference scope with persisted descriptors);
 * some of them also start the extension manager so provider extensions get processed. Group
 * providers live in their own per-root-id map and realized groups in a sorted cache, both
 * synchronized; every other provider goes through the base class. Realizing a part also realizes
 * and caches its ancestor groups, and removing a group recursively drops its child groups and
 * parts. Database and descriptor queries are delegated to the registry.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableDescriptorEntity;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseManager;
import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;
import com.pelnelio.ide.internal.api.core.manager.IManagerConfig;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.StockPartGroupProvider;
import com.pelnelio.ide.internal.api.part.core.StockPartProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartGroupProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartRegistry;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class PartManager extends BaseManager<IPartDescriptor,IPart> implements IPartManager, IExtensionManagerHolder
{
	protected static final String PART_PROVIDER_ELEMENT = "partProvider";
	protected static final String GROUP_PROVIDER_ELEMENT = "groupProvider";

	/**
	 * Production manager: test plugins are excluded, and no startup call is made here, unlike in
	 * createStaging.
	 */
	public static PartManager create()
	{
		return new PartManager("Current",
				createConfig(false, new ExcludeTestPluginsFilter(), false));
	}
	
	/**
	 * Staging manager: it keeps its preferences under its own scope and persists detected and
	 * transient descriptors; postInit runs before the extension manager is started.
	 */
	public static PartManager createStaging()
	{
		PartManager partMgr = new PartManager("Staging",
				createConfig(false, new ExcludeTestPluginsFilter(), true));
		partMgr.postInit();
		partMgr.getExtensionManager().startup();
		return partMgr;
	}
	
	/**
	 * Test manager that only considers test plugins and starts the extension manager right away.
	 */
	public static PartManager createForTesting()
    {
        PartManager partMgr = new PartManager("Testing",
				createConfig(true, new OnlyTestPluginsFilter(), false));
        partMgr.getExtensionManager().startup();
        return partMgr;
    }
	
	/**
	 * Same config as createForTesting, but the extension manager is not started by this call.
	 */
	public static PartManager createForTestingNoExtensions()
    {
        return new PartManager("Testing",
				createConfig(true, new OnlyTestPluginsFilter(), false));
    }
	
	/**
	 * Test mode with a caller-supplied filter deciding which configuration elements are
	 * considered, followed by extension startup.
	 */
	public static PartManager createWithFilterForTesting(ITypedFilter<IConfigurationElement> filter)
    {
        PartManager partMgr = new PartManager("Testing",
				createConfig(true, filter, false));
        partMgr.getExtensionManager().startup();
        return partMgr;
    }
	
	/**
	 * Auto-enable is off in every variant; only temporary configs get the staging preference scope
	 * and the two persistence flags, and the others keep the factory defaults.
	 */
	private static IManagerConfig<IPartDescriptor, IPart> createConfig(boolean testMode, 
					ITypedFilter<IConfigurationElement> filter, boolean temporary)
	{
		ManagerConfigFactory<IPartDescriptor, IPart> factory = 
				ManagerConfigFactory.forRegistryAndEntity(PartRegistry.createFactory(),IPart.class)
					.isTestMode(testMode)
					.isAutoEnable(false)
		            .withSyncLabel("Initializing parts...")
					.withConfigurationElementFilter(filter)
					.withRegistry(PartRegistry.class)
					.withProviderExtensionElement(PART_PROVIDER_ELEMENT);
		if(temporary)
		{
			factory
					.withPreferenceScope("partManager//staging")
					.persistDetectedDescriptors(true)
					.persistTransientDescriptors(true);
		}
		return factory.createDatabaseBackedManagerConfig();
	}

	private String label;
	
        /**
         * Group providers keyed by root id (the namespace attribute for extension-contributed
         * ones, empty for the stock one), with a list per key.
         */
        private Map<String,List<IPartGroupProvider>> groupProviders 
                        = Collections.synchronizedMap(new HashMap<String,List<IPartGroupProvider>>());
        /**
         * TreeMap keeps group ids sorted, so getAllGroups and getAllGroupIds return entries in id
         * order; it only holds groups realized so far.
         */
        private Map<String,IPartGroup> groups 
                        = Collections.synchronizedMap(new TreeMap<String,IPartGroup>());
        
	/**
	 * The field initializers above run before this body, so registerProvider can already route the
	 * stock group provider into groupProviders.
	 */
	protected PartManager(String label, IManagerConfig<IPartDescriptor, IPart> config)   
	{
		super(config);
		this.label = label;
		registerProvider("", new StockPartProvider());
		registerProvider("", new StockPartGroupProvider());
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("[").append(this.label).append("]\n").append(super.toString()).toString();
	}
	
	/**
	 * Re-registers the same two stock providers the constructor adds, after the base reset has
	 * run.
	 */
	@Override
	public void reset()
	{
		super.reset();
		registerProvider("", new StockPartProvider());
		registerProvider("", new StockPartGroupProvider());
	}
	
	@Override
	public IPartRegistry getRegistry()
	{
		return (IPartRegistry)super.getRegistry();
	}
	
	public IDatabaseBackedRegistryConfig<IPartDescriptor> getRegistryConfig()
	{
		return (IDatabaseBackedRegistryConfig<IPartDescriptor>)this.registry.getRegistryConfig();
	}
	
	/**
	 * Extends the base registry setup with a handler for groupProvider elements: added elements
	 * register a group provider and removed ones unregister it, through the overrides below.
	 */
	@Override
	protected PartRegistry createExtensionManagedRegistry()   
	{
		PartRegistry regy = (PartRegistry)super.createExtensionManagedRegistry();
		
		getExtensionManager().addHandler(GROUP_PROVIDER_ELEMENT, new IExtensionElementHandler()
		{
			@Override
			public void handle(IConfigurationElement element, boolean added, Object context)   throws Exception
			{
				if(added)
				{
					registerProvider(element);
				}
				else
				{
					removeProvider(element);
				}
			}
		});
		
		return regy;
	}
	
	/**
	 * Always throws; part descriptors come only from registered part databases.
	 */
	@Override
	public IPartDescriptor createDescriptor()
	{
		throw new UnsupportedOperationException("parts must be registered in databases via #registerPartDatabase() the partSupport extension");
	}
	
	/**
	 * Always throws, for the same reason as the no-argument variant.
	 */
	@Override
	public IPartDescriptor createDescriptor(MDescriptor desc)
	{
		throw new UnsupportedOperationException("parts must be registered in databases via #registerPartDatabase() or the partSupport extension");
	}
	
	public IPartGroupDescriptor findGroupDescriptor(String id) 
	{
		return getRegistry().findGroupDescriptor(id);
	}
	
        public IPartGroupDescriptor[] findAllGroupDescriptorsFor(String ... ids)  
        {
                return getRegistry().findAllGroupDescriptorsFor(ids);
        }

	public IPartGroupDescriptor[] getAllGroupDescriptors() 
	{
		return getRegistry().getAllGroupDescriptors();
	}

	public String[] getAllGroupDescriptorIds() 
	{
		return getRegistry().getAllGroupDescriptorIds();
	}

	public IPartGroupDescriptor[] getRootGroupDescriptors() 
	{
		return getRegistry().getRootGroupDescriptors();
	}
        
	@SuppressWarnings("unchecked")
        public IPartOrGroupDescriptorBase<IPartDescriptor>[] findAllPartOrGroupDescriptorsFor(String ... ids)
        {
                return getRegistry().findAllPartOrGroupDescriptorsFor(ids);
        }
        
	public URI[] getTransientDatabaseURIs() 
	{
		return getRegistry().getTransientDatabaseURIs();
	}
	
        /**
         * After the base creates the part, walks the parent chain all the way to the root without
         * stopping at cached groups. Each group missing from the cache is built by a group
         * provider, bound to this manager and cached. Example: a part with parent "a.b" and
         * grandparent "a", neither cached, creates "a.b", then "a". If no provider handles a
         * group, the CoreException propagates and the part is not returned, though groups created
         * earlier in the walk stay cached.
         */
        @Override
        protected IPart realizeEntity(IPartDescriptor desc) throws CoreException
        {
                IPart part = super.realizeEntity(desc);
                IPartGroupDescriptor groupDesc = desc.getParent();
                while(groupDesc != null)
                {
                        IPartGroup group = groups.get(groupDesc.getId());
                        if(group == null)
                        {
                                group = (IPartGroup)createEntityFromProvider(groupProviders, groupDesc);
                                if(group == null)
                                {
                                        throw config.getStatusReporter().newCoreException("no entity provider handles group: " + groupDesc);
                                }
                                ((IWriteableDescriptorEntity)group).setManager(this);
                                groups.put(groupDesc.getId(), group);
                        }
                        groupDesc = groupDesc.getParent();
                }
                return part;
        }
        
	@Override
	protected <ProvType extends IEntityProvider<IPartDescriptor,IPart>> void registerProvider(IConfigurationElement el)  
	{
		// A groupProvider element is instantiated from its class attribute and registered under
		// its namespace attribute. The element-to-provider mapping is recorded so removeProvider
		// can find this same instance. An instantiation failure is logged, not thrown.
		if(el.getName().equals(GROUP_PROVIDER_ELEMENT))
		{
			String id = el.getAttribute("namespace");
			try
			{
				IPartGroupProvider prov = (IPartGroupProvider)el.createExecutableExtension("class");
				registerProvider(id, prov);
				((Map<IConfigurationElement, Object>) (Map<?, ?>) elToProviders).put(el, prov);
			}
			catch(CoreException e)
			{
				reporter.logError("failed to instantiate group provider "+id, e);
			}
		}
		else
		{
			super.registerProvider(el);
		}
	}

	@Override
	protected <ProvType extends IEntityProvider<IPartDescriptor, IPart>> void removeProvider(IConfigurationElement el)
	{
		// Uses the instance recorded at registration; if none was recorded or it is not a group
		// provider, nothing is removed.
		if (el.getName().equals(GROUP_PROVIDER_ELEMENT))
		{
			Object prov = elToProviders.get(el);
			String id = el.getAttribute("namespace");
			if (prov instanceof IPartGroupProvider)
			{
				removeProvider(id, (IPartGroupProvider) prov);
			}
		}
		else
		{
			super.removeProvider(el);
		}
	}

        /**
         * A null group or one that is not cached returns at once, and this is also what ends the
         * recursion. The group is detached from the manager, then the descriptor's child groups
         * are removed recursively and its parts are removed through removeEntity.
         */
        public void removeGroup(IPartGroup group)
        {
                if(group == null) return;
                if(groups.remove(group.getId()) == null) return;
                ((IWriteableDescriptorEntity)group).setManager(null);

                for(IPartGroupDescriptor groupDesc : group.getDescriptor().getGroups())
                { removeGroup(groups.get(groupDesc.getId())); }

                for(IPartDescriptor partDesc : group.getDescriptor().getParts())
                { removeEntity(entities.get(partDesc.getId())); }
	}
	
	@Override
	public void registerDatabase(URI uri, String providingBundleId)
	{
		getRegistry().registerDatabase(uri, providingBundleId);
	}
	
	@Override
	public void removeDatabase(URI uri)
	{
		getRegistry().removeDatabase(uri);
	}
	
	@Override
	public boolean isDatabaseRegistered(URI uri)
	{
		return getRegistry().isDatabaseRegistered(uri);
	}
	
	@Override
	public URI[] getAllDatabases()
	{
		return getRegistry().getAllDatabases();
	}
	
	@Override
	public Map<URI,String> getDatabaseToBundlesMap()
	{
		return this.getRegistry().getDatabaseToBundlesMap();
	}
	
	/**
	 * Asks the part providers directly; unlike realizeEntity, it does not create ancestor groups.
	 */
	public IPart forceCreatePart(IPartDescriptor desc) throws CoreException
	{
		return createEntityFromProvider(providers, desc);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType,EntType>> 
		EntType createEntityFromProvider(DescType desc) throws CoreException
	{
		// Group descriptors are tried against the group providers first, and fall back to the base
		// lookup when none of them yields an entity.
		if(desc instanceof IPartGroupDescriptor)
		{
                        IPartGroup ent = (IPartGroup)createEntityFromProvider(groupProviders, (IPartGroupDescriptor)desc);
                        if(ent != null) return (EntType)ent;
		}
		
		return super.createEntityFromProvider(desc);
	}
	
        @Override
        public <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType,EntType>> void
                registerProvider(String rootId, ProvType prov)  
        {
                // Group providers go to the separate groupProviders map; all others go to the base
                // provider map.
                if(prov instanceof IPartGroupProvider)
                {
                        addProvider(groupProviders, rootId, (IPartGroupProvider) prov);
                }
                else
                {
                        super.registerProvider(rootId, prov);
                }
        }
        
        @Override
        public <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType,EntType>> void
        removeProvider(String rootId, ProvType prov) 
{
		if (prov instanceof IPartGroupProvider)
		{
			removeProvider(groupProviders, rootId, (IPartGroupProvider) prov);
        }
        else
        {
			super.removeProvider(rootId, prov);
        }
	}

        
	/**
	 * Returns null both for an unknown id and when creating the group fails, whereas getGroup
	 * throws in that case.
	 */
	@Override
	public IPartGroup findGroup(String id) 
	{
                try
                {
                        IPartGroupDescriptor desc = findGroupDescriptor(id);
                        if(desc == null) return null;
                        return getGroup(desc);
                }
                catch(CoreException e)
                { return null; }
	}

	@Override
	public IPartGroup[] getAllGroups() 
	{
                return groups.values().toArray(new IPartGroup[groups.values().size()]);
	}

	@Override
	public String[] getAllGroupIds() 
	{
                return groups.keySet().toArray(new String[groups.keySet().size()]);
	}

	/**
	 * Creates and caches only this group on a cache miss; unlike realizeEntity, its ancestors are
	 * not realized. Throws if no group provider handles the descriptor.
	 */
	@Override
	public IPartGroup getGroup(IPartGroupDescriptor desc) throws CoreException
	{
		IPartGroup group = groups.get(desc.getId());
		if(group == null)
		{
                        group = (IPartGroup)createEntityFromProvider(groupProviders, desc);
			if(group == null)
			{
                                throw config.getStatusReporter().newCoreException("no entity provider handles group: " + desc);
			}
			((IWriteableDescriptorEntity)group).setManager(this);
			groups.put(group.getId(), group);
		}
		return group;
	}
        
	/**
	 * The answer comes entirely from the group descriptor's PartCompatibility; no cached state is
	 * consulted.
	 */
	@Override
	public boolean isCompatibleWithPartOrGroup(IPartGroupDescriptor desc, String partId) 
        {
                return PartCompatibility.from(desc).isCompatibleWith(partId);
        }
	
	/**
	 * Part ids come first, then group ids; an id present in both lists appears twice.
	 */
	@Override
	public String[] getAllDescriptorIds()
	{
		List<String> all = new ArrayList<String>(Arrays.asList(super.getAllDescriptorIds()));
		all.addAll(Arrays.asList(getAllGroupDescriptorIds()));
		return all.toArray(new String[all.size()]);
    }
}
