/*
 * Keeps a preference-backed registry of stock configuration descriptors that stores only
 * descriptors with a parent; a descriptor without one makes registration return false and is not
 * kept. The static factory supplies the descriptor types, bundle, extension element names,
 * transient persistence and preference scope that the base registry is built from. The
 * compatibility adapter is given the manager field as it stands when the adapter is created, so
 * setManager has to run first or the adapter receives null.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.BaseRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.BaseStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.toolchain.core.Activator;

public class StockConfigurationRegistry extends BaseRegistry<IStockConfigurationDescriptor>
{
	/*======================================================================== 
	 * Static
	 *========================================================================
	 */

	protected static final String PREF_SCOPE = "stockConfigs/" ;
	protected static final String EXTENSION_NAME = "toolchainSupport" ;

	/*======================================================================== 
	 * Fields
	 *========================================================================
	 */
	
	private StockConfigurationManager manager ;

	/*======================================================================== 
	 * Construction
	 *========================================================================
	 */

	public StockConfigurationRegistry(IRegistryConfig<IStockConfigurationDescriptor> registryConfig)
	{
		super(registryConfig);
	}
	
	/**
	 * Package-private so StockConfigurationTemplateRegistry.createBaseFactory can start from these
	 * settings and add test mode, an extension manager and the extension name on top.
	 */
	static RegistryConfigFactory<IStockConfigurationDescriptor> createFactory()
	{
		return RegistryConfigFactory.forDescriptor(IStockConfigurationDescriptor.class, BaseStockConfigurationDescriptor.class)
				.forBundle(Activator.ID)
				.withExtensionDescriptorElement("stockConfigurationTemplate", "stockConfig")
				.persistTransientDescriptors(true)
				.withPreferenceScope(PREF_SCOPE) ;
	}
	
	/**
	 * The constructor does not set the manager, so this call is the only thing that fills the
	 * field that createDescriptorCompatibilityAdapter reads.
	 */
	void setManager(StockConfigurationManager manager)
	{
		this.manager = manager ;
	}

	/*======================================================================== 
	 * Public Methods
	 *========================================================================
	 */

	/*------------------------------------------------------------------------ 
	 * Overridden to intercept parents.  These are not registered.
	 *------------------------------------------------------------------------
	 */
	
	@Override
	public boolean registerDescriptor(IStockConfigurationDescriptor param)
	{
		// A descriptor with no parent never reaches the base registry and gets false rather than
		// an exception; for example, a template whose getParent() is null is dropped, while a
		// configuration derived from it is registered normally.
		if ( param.getParent() != null )
			return super.registerDescriptor(param);
		return false ;
	}
	
	/*======================================================================== 
	 * Internal 
	 *========================================================================
	 */
	
	protected IDescriptorCompatibilityAdapter<IStockConfigurationDescriptor> createDescriptorCompatibilityAdapter()
	{
		// A new adapter is built on each call from the current manager value.
		return new StockConfigurationManagerCompatibilityAdapter(manager) ;
	}
	
}
