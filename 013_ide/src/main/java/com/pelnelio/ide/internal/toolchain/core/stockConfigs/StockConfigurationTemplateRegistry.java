/*
 * Builds stock configuration template descriptors from the toolchainSupport extension and adds
 * data to each descriptor the extension-backed base registry creates: an optional base template
 * id, a toolchain compatibility property and tool options read from child option elements. The
 * registry config comes from createFactory, either through the protected constructor, which adds
 * an extension manager and a test-mode flag, or from a config the caller supplies. As in
 * StockConfigurationRegistry, setManager must run before a compatibility adapter is requested, or
 * the adapter receives null.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.BaseStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationTemplateRegistry;
import com.pelnelio.ide.internal.toolchain.core.Activator;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class StockConfigurationTemplateRegistry extends BaseExtensionBackedRegistry<IStockConfigurationDescriptor> implements IStockConfigurationTemplateRegistry
{
	protected static final String PREF_SCOPE = "stockConfigs/" ;
	protected static final String EXTENSION_NAME = "toolchainSupport" ;

	/**
	 * Element and attribute names that createDescriptor reads from each template element and its
	 * option children.
	 */
	private static final String ELEMENT_OPTION = "option" ;
	private static final String ATTR_OWNER = "owner" ;
	private static final String ATTR_KEY = "key" ;
	private static final String ATTR_VALUE = "value" ;
	private static final String ATTR_BASE_TEMPLATE_ID = "baseTemplateId" ;
	
	/**
	 * Set only through setManager and passed to every compatibility adapter this registry creates.
	 */
	private StockConfigurationManager manager ;
	
	/*======================================================================== 
	 * Construction
	 *========================================================================
	 */
	
	public StockConfigurationTemplateRegistry(IExtensionBackedRegistryConfig<IStockConfigurationDescriptor> registryConfig)
	{
		super(registryConfig);
	}
	
	void setManager(StockConfigurationManager manager)
	{
		this.manager = manager ;
	}

	/*======================================================================== 
	 * Internal 
	 *========================================================================
	 */
	
	protected StockConfigurationTemplateRegistry(IExtensionManager extMgr, boolean isTestMode)
	{
		// Builds the same config as createFactory, plus the given extension manager and test-mode
		// flag, and hands it to the public constructor.
		this(StockConfigurationTemplateRegistry.createFactory()
					.isTestMode(isTestMode)
					.withExtensionManager(extMgr)
					.createExtensionBackedRegistryConfig()) ;
	}
	
	/**
	 * Produces the same settings as createFactory plus test mode and an extension manager, but
	 * starts from StockConfigurationRegistry.createFactory, so the element pair is set a second
	 * time to the same values.
	 */
	static RegistryConfigFactory<IStockConfigurationDescriptor> createBaseFactory(IExtensionManager extMgr, boolean isTestMode)
	{
		return StockConfigurationRegistry.createFactory()
				.isTestMode(isTestMode)
				.withExtensionManager(extMgr)
				.withExtensionName(EXTENSION_NAME)
				.withExtensionDescriptorElement("stockConfigurationTemplate", "stockConfig") ;
	}
	
	static RegistryConfigFactory<IStockConfigurationDescriptor> createFactory()
	{
		return RegistryConfigFactory.forDescriptor(IStockConfigurationDescriptor.class, BaseStockConfigurationDescriptor.class)
				.forBundle(Activator.ID)
				.withExtensionDescriptorElement("stockConfigurationTemplate", "stockConfig")
				.persistTransientDescriptors(true)
				.withPreferenceScope(PREF_SCOPE)
				.withExtensionName(EXTENSION_NAME) ;
	}
	
	@Override
	protected IStockConfigurationDescriptor createDescriptor(IConfigurationElement el, Object context)
	{
		IStockConfigurationDescriptor descr = super.createDescriptor(el, context);
		// A base template id that TextUtils.isEmpty reports as empty is stored as null, so a blank
		// attribute and an absent one end in the same state.
		String baseId = el.getAttribute(ATTR_BASE_TEMPLATE_ID);
		if ( TextUtils.isEmpty(baseId) ) baseId = null ;
		descr.setBaseTemplateId(baseId);
		// Copied as given, and null when the attribute is absent;
		// SLSStockConfigsModule.isCompatibleWithToolchain reads this property back.
		descr.setProperty("toolchainCompatibility", el.getAttribute("toolchainCompatibility"));
		// Options are appended to the list the base descriptor already holds, so that list must
		// exist and accept additions whenever the element has option children, and any entries
		// already in it stay.
		List<IToolOption> options = (List<IToolOption>) descr.getProperty("stockOptions") ;
		for ( IConfigurationElement op : el.getChildren(ELEMENT_OPTION) )
		{
			String owner = op.getAttribute(ATTR_OWNER);
			String key = op.getAttribute(ATTR_KEY);
			// If key does not contain a period, assume it is not fully qualified
			if ( !key.contains(".") )
			{
				// Example: owner "compiler" with key "level" gives "compiler.level", while the key
				// "compiler.level" is kept as it is.
				key = owner+"."+key;
			}
			IToolOption option = new ToolOption(owner, key, op.getAttribute(ATTR_VALUE));
			options.add(option);
		}
		// Puts the same list back under the same name after all options have been added.
		descr.setProperty("stockOptions", options);
		return descr ;
	}
	

	protected IDescriptorCompatibilityAdapter<IStockConfigurationDescriptor> createDescriptorCompatibilityAdapter()
	{
		return new StockConfigurationManagerCompatibilityAdapter(manager) ;
	}

}
