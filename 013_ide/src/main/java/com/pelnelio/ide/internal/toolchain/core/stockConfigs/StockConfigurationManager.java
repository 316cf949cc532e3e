/*
 * Builds and tracks stock configurations by pairing each stock-configuration template with every
 * toolchain descriptor that the template's "toolchainCompatibility" grammar accepts. A detector
 * registered with the registry produces these derived descriptors during sync. Listeners on the
 * toolchain manager and the template registry keep them in step: toolchain descriptor changes and
 * template additions force a resync, a removed template drops its derived stocks, and a newly
 * added toolchain entity triggers auto-enablement of its stocks. A stock entity is realized only
 * when its parent toolchain entity exists. The manager also keeps a per-architecture-family
 * default stock configuration id, persisted in preferences.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseManager;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IDetector;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationTemplateRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.service.prefs.Preferences;

public class StockConfigurationManager
extends BaseManager<IStockConfigurationDescriptor, IStockConfiguration>
implements IStockConfigurationManager {

	/**
	 * Preference key for the serialized architecture-family-to-descriptor-id map.
	 */
	private static final String DEFAULT_INITIAL_CONFIG_IDS = "defaultInitialConfigs";
	/**
	 * Parsed once in the constructor; every derived stock descriptor that satisfies it is marked
	 * "preferred".
	 */
	private ICompatibilityQuery<IStockConfigurationDescriptor> debugCompatibility;
	private StockConfigurationTemplateRegistry templateRegistry;
	/**
	 * All parent-toolchain lookups go through this manager. In production it is the global
	 * toolchain manager; tests inject their own.
	 */
	private IToolchainManager tcMgr;

	/**
	 * Production instance that excludes test plugins. Unlike the testing factories, it does not
	 * start the extension manager itself.
	 */
	public static StockConfigurationManager create() {

		return new StockConfigurationManager(false, new ExcludeTestPluginsFilter(), Toolchain.manager());
	}

	public static StockConfigurationManager createForTesting(IToolchainManager tcmgr) {

		// Starting the extension manager before returning means test extensions are already read
		// when the caller gets the manager.
		final StockConfigurationManager manager = new StockConfigurationManager(true, new OnlyTestPluginsFilter(), tcmgr);

		manager.getExtensionManager().startup();
		
		return manager;
	}

	public static StockConfigurationManager createWithFilterForTesting(IToolchainManager tcmgr, ITypedFilter<IConfigurationElement> filter) {

		final StockConfigurationManager manager = new StockConfigurationManager(true, filter, tcmgr);

		manager.getExtensionManager().startup();
		
		return manager;
	}

	/**
	 * Maps an architecture family to the id of its default stock configuration descriptor.
	 */
	private Map<String,String> defaultInitialConfigurations;
	/**
	 * Kept in a field because it must be registered again after every registry reset.
	 */
	private IDetector<IStockConfigurationDescriptor> detector;
	
	protected StockConfigurationManager(boolean testMode, ITypedFilter<IConfigurationElement> filter, final IToolchainManager toolchainMgr) {
		
		super(ManagerConfigFactory.forRegistryAndEntity(StockConfigurationRegistry.createFactory(), IStockConfiguration.class)
				.isTestMode(testMode)
				.withSyncLabel("Initializing build targets...")
				.isAutoEnable(true)
				.withExtensionName("toolchainSupport")
				.withConfigurationElementFilter(filter)
				.withRegistry(StockConfigurationRegistry.class)
				.withProviderExtensionElement("stockConfigurationProvider")
				.createExtensionBackedManagerConfig());

		((StockConfigurationRegistry)registry).setManager(this);
		
		// The field has no initializer, so anything that doLoadFromPrefs stored while the base
		// constructor ran survives; the map is created only if still null.
		if (defaultInitialConfigurations == null)
			defaultInitialConfigurations = new HashMap<String, String>();
		
		tcMgr = toolchainMgr;
		
		// The provider builds each stock entity bound to its parent toolchain, which it resolves
		// through the same toolchain manager.
		registerProvider("", new StockConfigurationProvider(tcMgr));
		
		// Templates come from the same extension manager and follow the same test mode as this
		// manager.
		templateRegistry = new StockConfigurationTemplateRegistry(getExtensionManager(), testMode);
		
		templateRegistry.setManager(this);
		
		debugCompatibility = Compatibility.fromGrammarString(this, "com.pelnelio.ide.toolchain.core.debug");
		
		tcMgr.addListener(new IManagerListener<IToolchainDescriptor, IToolchain>() {
			
			@Override
			public void managerEventFired(IEvent<IToolchain> event) {
				
				// Stock entities can only be realized once their toolchain entity exists (see
				// realizeEntity), so enablement of a toolchain's stocks waits for this event.
				if (event.isAdded()) {
					
					IToolchain toolchain = event.getObject();
					for (IStockConfigurationDescriptor stockConfig : getStockConfigurationDescriptors(toolchain.getId())) {
						
						doAutoEnablement(stockConfig);
					}
				}
			}

			@Override
			public void registryEventFired(IEvent<IToolchainDescriptor> event) {
				
				// A toolchain descriptor that appears or disappears changes which templates apply,
				// so a resync reruns the detector and rebuilds the derived set.
				if (event.isAdded() || event.isRemoved()) {
					
					resetSync();
				}
			}});
		
		templateRegistry.addRegistryListener(new IRegistryListener<IStockConfigurationDescriptor>() {
			
			@Override
			public void eventFired(RegistryEvent<IStockConfigurationDescriptor> event) {
				
				if (event.isAdded()) {
					
					// A new template may apply to existing toolchains, so the derived set is
					// rebuilt.
					resetSync();
				} else if (event.isRemoved()) {
					
					// drop all stock configurations derived from the removed template
					for (IStockConfigurationDescriptor stock : getAllDescriptors()) {
						
						// The match is on the prefix "templateId#". For example, removing template
						// "dbg" drops "dbg#x" but not "dbg2#x".
						if (stock.getId().startsWith(event.getObject().getId() + '#'))
						{
							removeDescriptor(stock);
						}
					}
				}
			}
		});
		
		detector = new IDetector<IStockConfigurationDescriptor>() {
			
			@Override
			public IStockConfigurationDescriptor[] detectDescriptors(Map<String,Object> parameters, IProgressMonitor monitor) throws CoreException {

				List<IStockConfigurationDescriptor> list = new ArrayList<IStockConfigurationDescriptor>();
				
				// TRUE derives stocks for every toolchain descriptor. FALSE does so only in test
				// mode. A missing or null flag yields an empty array.
				if (Boolean.TRUE.equals(parameters.get("quickScanSystem")))
				{
					monitor.beginTask("", 1);
					
					for (IToolchainDescriptor tcDesc : tcMgr.getAllDescriptors()) {
						
						list.addAll(createDescriptorsFor(tcDesc));
					}
					monitor.worked(1);
					
					monitor.done();
				}
				else if (Boolean.FALSE.equals(parameters.get("quickScanSystem")))
				{
					if (config.isTestMode())
					{
						monitor.beginTask("", 1);
						
						for (IToolchainDescriptor tcDesc : tcMgr.getAllDescriptors()) {
							
							list.addAll(createDescriptorsFor(tcDesc));
						}
						monitor.worked(1);
						
						monitor.done();
					}
				}

				return list.toArray(new IStockConfigurationDescriptor[list.size()]);
			}
		};
		// Without this detector, a registry sync would produce no stock configurations at all.
		registry.registerDetector(detector);
	}

	@Override
	public void resetRegistry() {
		super.resetRegistry();
		// The detector is registered again after the base reset, so the resulting registry still
		// derives stocks on sync.
		registry.registerDetector(detector);
	}

	@Override
	public void reset() {
		super.reset();
		// Same re-registration as in resetRegistry, here after a full reset.
		registry.registerDetector(detector);
	}
	
	@Override
	public IStockConfigurationDescriptor createDescriptor() {
		
		// Stock descriptors are only made in createDescriptorsFor, by copying a template and
		// attaching a toolchain parent.
		throw new UnsupportedOperationException("may only be created with a toolchain"); 
	}
	
	@Override
	public IStockConfigurationDescriptor createDescriptor(MDescriptor desc) {
		
		throw new UnsupportedOperationException("may only be created with a toolchain"); 
	}
	
	@Override
	public IStockConfigurationDescriptor[] getStockConfigurationDescriptors(String toolchainId) {
		
		List<IStockConfigurationDescriptor> stocks = new ArrayList<IStockConfigurationDescriptor>(1);
		
		// An unknown toolchain id yields an empty array. Otherwise each descriptor's parent is
		// compared with the toolchain descriptor by equals.
		IToolchainDescriptor tc = tcMgr.findDescriptor(toolchainId);
		
		if (tc != null)
		{
			for (IStockConfigurationDescriptor desc : getAllDescriptors()) {
				
				if (tc.equals(desc.getParent()))
				{
					stocks.add(desc);
				}
			}
		}

		return stocks.toArray(new IStockConfigurationDescriptor[stocks.size()]);
	}

	@Override
	public IStockConfigurationDescriptor[] getStockConfigurationDescriptorsFor(String toolchainId, String... stockConfigTemplateIds) {
		
		List<IStockConfigurationDescriptor> stocks = new ArrayList<IStockConfigurationDescriptor>(1);
		
		// If the toolchain id is unknown, tc is null, equals(null) fails for every parent, and the
		// result is empty.
		IToolchainDescriptor tc = tcMgr.findDescriptor(toolchainId);
		for (IStockConfigurationDescriptor desc : getAllDescriptors()) {
			
			String stockTemplateId = (String) desc.getProperty("stockConfigurationTemplateId");
			
			if (desc.getParent().equals(tc))
			{
				// walk up the template hierarchy looking for a matching template id
				IStockConfigurationDescriptor templ = desc;
				// The first id tested is the stock's own template id, then each base template id
				// in turn. For example, a stock copied from template "b" whose base is "a" matches
				// a query for "a" on the second pass.
				while (templ != null) {

					if (ArrayUtils.contains(stockConfigTemplateIds, stockTemplateId)) 
					{
						if (!stocks.contains(desc))
							stocks.add(desc);
						break;
					}
					else
					{
						// The walk stops as soon as a base template id cannot be found in the
						// template registry.
						templ = templateRegistry.findDescriptor(templ.getBaseTemplateId());
						if (templ != null)
							stockTemplateId = templ.getId();
						else
							break;
					}
				}
			}
		}

		return stocks.toArray(new IStockConfigurationDescriptor[stocks.size()]);
	}

	@Override
	protected IStockConfiguration realizeEntity(IStockConfigurationDescriptor desc) throws CoreException {

		// Returning null here leaves the descriptor unrealized while its parent toolchain entity
		// is absent.
		IToolchain tc = tcMgr.find(desc.getParent());
		if (tc == null)
			return null;

		return super.realizeEntity(desc);
	}
	
	@Override
	public IStockConfiguration[] getStockConfigurations(String toolchainId) {
		
		// Only realized entities are searched, so stocks whose toolchain entity is missing never
		// appear here.
		IToolchain toolchain = tcMgr.find(toolchainId);
		if (toolchain == null)
			return new IStockConfiguration[0];
		
		List<IStockConfiguration> stocks = new ArrayList<IStockConfiguration>(1);
		
		for (IStockConfiguration ent : getAll()) {
			
			if (ent.getParent().equals(toolchain))
			{
				stocks.add(ent);
			}
		}

		return stocks.toArray(new IStockConfiguration[stocks.size()]);
	}
	
	/**
	 * For each template whose "toolchainCompatibility" accepts the toolchain, a copy is produced
	 * with that toolchain as parent, "builtin" set, and the source template id recorded.
	 */
	protected Collection<IStockConfigurationDescriptor> createDescriptorsFor(IToolchainDescriptor tcDesc) {
		
		List<IStockConfigurationDescriptor> list = new ArrayList<IStockConfigurationDescriptor>();
		
		for (IStockConfigurationDescriptor descr : templateRegistry.getAllDescriptors()) {
			
			if (Compatibility.fromProperty(descr, "toolchainCompatibility", Toolchain.manager()).isCompatibleWith(tcDesc))
			{
				// Copying keeps the template itself unchanged, so the same template can yield one
				// stock per compatible toolchain.
				IStockConfigurationDescriptor stockConfigForToolchainDescr = (IStockConfigurationDescriptor) descr.copy();
				stockConfigForToolchainDescr.setParent(tcDesc);
				stockConfigForToolchainDescr.setProperty("builtin", true);
				// getStockConfigurationDescriptorsFor starts its template-ancestry match from this
				// property.
				stockConfigForToolchainDescr.setProperty("stockConfigurationTemplateId", descr.getId());
				// The debug grammar is tested on the finished copy, after its parent and
				// properties have been set.
				if (debugCompatibility.isCompatibleWith(stockConfigForToolchainDescr))
				{
					stockConfigForToolchainDescr.setProperty("preferred", true);
				}
				
				list.add(stockConfigForToolchainDescr);
			}
		}
		
		return list;
	}
	
	/**
	 * Registers the derived stocks directly, without waiting for a detector sync.
	 */
	public void registerDescriptorsFor(IToolchainDescriptor tcDesc) {
		
		for (IStockConfigurationDescriptor stock : createDescriptorsFor(tcDesc)) {
			
			registerDescriptor(stock);
		};
	}

	/**
	 * Every registered stock whose parent equals the toolchain descriptor is removed, whichever
	 * template it came from.
	 */
	public void removeDescriptorsFor(IToolchainDescriptor tcDesc) {
		
		for (IStockConfigurationDescriptor descr : getAllDescriptors()) {
			
			if (descr.getParent().equals(tcDesc))
			{
				removeDescriptor(descr);
			}
		}
	}

	@Override
	public IStockConfigurationTemplateRegistry getTemplateRegistry() {
		
		return templateRegistry;
	}
	
	// Stored as NUL-separated key/value pairs
	@Override
	public void saveToPrefs(Preferences prefs) {
	
		super.saveToPrefs(prefs);
		
		if (!defaultInitialConfigurations.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String,String> ent : defaultInitialConfigurations.entrySet()) {
				
				// For example, {"arm": "cfg1"} is written as "arm\0cfg1\0".
				sb.append(ent.getKey()).append('\0').append(ent.getValue()).append('\0');
			}
			prefs.put(DEFAULT_INITIAL_CONFIG_IDS, sb.toString());
		}
		else
		{
			// An empty map removes the key, so a stale value cannot be loaded later.
			prefs.remove(DEFAULT_INITIAL_CONFIG_IDS);
		}
	}
	
	@Override
	protected void doLoadFromPrefs(Preferences prefs) {

		super.doLoadFromPrefs(prefs);
		
		if (defaultInitialConfigurations == null)
			defaultInitialConfigurations = new HashMap<String, String>();
		
		String dcfg = prefs.get(DEFAULT_INITIAL_CONFIG_IDS, null);
		if (!TextUtils.isEmpty(dcfg))
		{
			// String.split drops trailing empty strings, so "arm\0cfg1\0" gives ["arm", "cfg1"],
			// which is then read in key/value pairs. Loaded pairs are merged into the existing
			// map, which is not cleared first.
			String[] ents = dcfg.split("\0");
			for (int i = 0; i < ents.length; i+=2) {
				defaultInitialConfigurations.put(ents[i], ents[i+1]);
			}
		}
	}
	
	@Override
	public IStockConfigurationDescriptor getDefaultInitialConfiguration(String architectureFamily) {
		
		// The stored id is resolved through the registry on each call, so the result follows the
		// currently registered descriptors.
		return findDescriptor(defaultInitialConfigurations.get(architectureFamily));
	}
	
	@Override
	public void setDefaultInitialConfiguration(String architectureFamily, IStockConfigurationDescriptor descr) {
		
		// Passing null clears the family's default. Either change is saved at once, and a save
		// failure is logged rather than thrown.
		if (descr != null)
		{
			defaultInitialConfigurations.put(architectureFamily, descr.getId());
		}
		else
		{
			defaultInitialConfigurations.remove(architectureFamily);
		}
 		
		try {
			
			savePrefs();
		} catch (CoreException e) {
			
			getConfig().getStatusReporter().logError(null, e);
		}
	}
}
