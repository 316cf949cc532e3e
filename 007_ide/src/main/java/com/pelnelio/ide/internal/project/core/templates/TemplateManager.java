/*
 * Manages project templates through the generic base manager, configured to use TemplateRegistry
 * and the "templateProvider" extension element. Static factories build it in three ways: normal
 * mode with test plugins excluded, test mode with only test plugins, or test mode with a filter
 * the caller supplies. The two testing factories also start the extension manager before
 * returning. Every descriptor it creates is a TemplateDescriptor, either empty or backed by a
 * model descriptor.
 */
package com.pelnelio.ide.internal.project.core.templates;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseManager;
import com.pelnelio.ide.internal.api.core.manager.IManagerConfig;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateManager;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * <p>
 * Keeps track of all registered templates.
 * </p>
 */
public class TemplateManager extends BaseManager<ITemplateDescriptor, ITemplate> implements ITemplateManager {

	/**
	 * Extension element name read for template providers, passed to the config in createConfig.
	 */
	protected final static String TEMPLATE_PROVIDER_ELEMENT = "templateProvider";

	// ============================================================================================
	// Factory methods used instead of constructor
	
	public static TemplateManager create() {
		return new TemplateManager(
				false, 
				new ExcludeTestPluginsFilter());
	}

	public static TemplateManager createForTesting() {
		TemplateManager tmpMgr = new TemplateManager(
				true,
				new OnlyTestPluginsFilter());
		// Starting the extension manager here lets tests use the manager at once; create() leaves
		// startup to its caller.
		tmpMgr.getExtensionManager().startup();
		return tmpMgr;
	}
	
	public static TemplateManager createWithFilterForTesting(ITypedFilter<IConfigurationElement> filter) {
		TemplateManager tmpMgr = new TemplateManager(
				true,
				filter);
		tmpMgr.getExtensionManager().startup();
		return tmpMgr;
	}


	// -----------------------------------------------------------------------------------------------------------------

	protected TemplateManager(boolean testMode, 
							  ITypedFilter<IConfigurationElement> filter) {
		// The constructor is protected, so code outside the package and subclasses goes through
		// the static factories.
		super(createConfig(testMode, filter));
	}

	private static IManagerConfig<ITemplateDescriptor, ITemplate> createConfig(boolean testMode, 
			ITypedFilter<IConfigurationElement> filter) {
		// Touch the SDK manager so that it is activated early
		SDK.manager().equals(null);
		// Builds an auto-enabled, extension-backed config tied to TemplateRegistry, with "Scanning
		// examples..." as the label given for syncing.
		return ManagerConfigFactory.forRegistryAndEntity(
					TemplateRegistry.createFactory(), 
					ITemplate.class)
				.isTestMode(testMode)
				.withSyncLabel("Scanning examples...")
				.isAutoEnable(true)
				.withRegistry(TemplateRegistry.class)
				.withProviderExtensionElement(TEMPLATE_PROVIDER_ELEMENT)
				.createExtensionBackedManagerConfig();	
	}
	
	// -----------------------------------------------------------------------------------------------------------------

	// ============================================================================================
	// IBaseManager	methods
	
	// Factory method
	@Override
	public ITemplateDescriptor createDescriptor() {
		return new TemplateDescriptor();
	}

	@Override
	public ITemplateDescriptor createDescriptor(MDescriptor desc) {
		// Wraps the given model descriptor in a TemplateDescriptor; unlike the module manager, no
		// property scope is set here.
		return new TemplateDescriptor(desc);
	}
}
