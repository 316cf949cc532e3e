/*
 * Registry for template descriptors, read from the "templateSupport" extension and from
 * "templateDetector" detectors, and tied to the SDK manager. An SDK listener registered in
 * postStartup calls resetSync on the template manager when SDKs change, and both ensureSync
 * variants sync the SDK manager first. A template is accepted only if the base checks pass and at
 * least one supported IDE project location is given and exists on disk. Compatibility checks pick
 * a rule set from getCompatibilityInputKey, which here always returns "partCompatKey".
 */
package com.pelnelio.ide.internal.project.core.templates;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.project.core.templates.model.ProjectModelTemplateDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManagerListener;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.net.URI;
import java.util.Map;

public class TemplateRegistry extends BaseExtensionBackedRegistry<ITemplateDescriptor> {

	protected final static String TEMPLATE_DETECTOR_ELEMENT = "templateDetector";
	/**
	 * Preference scope given to the registry config in createFactory.
	 */
	final static String PREF_SCOPE = "templateManager/";
	
	// =================================================================================================================
	/**
	 * Constructor needed for creating the registry using config
	 */
	public TemplateRegistry(IExtensionBackedRegistryConfig<ITemplateDescriptor> config) {
		super(config);
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Creates the registry from the default config factory
	 */
	protected TemplateRegistry(IExtensionManager extMgr, boolean isTestMode) {
		// Builds the config from createFactory with the given test mode applied, then hands it to
		// the config constructor.
		this(createFactory()
				.isTestMode(isTestMode)
				.createExtensionBackedRegistryConfig());
	}

	// ================================================================================================================
	static RegistryConfigFactory<ITemplateDescriptor> createFactory() {
		// Descriptors are ProjectModelTemplateDescriptor instances. Detected ones are persisted
		// but transient ones are not, and the SDK manager is listed as a registry this one depends
		// on.
		return RegistryConfigFactory.forDescriptor(
					ITemplateDescriptor.class, 
					ProjectModelTemplateDescriptor.class)
				.forBundle(Activator.ID)
				.withExtensionName("templateSupport")
				.persistTransientDescriptors(false)
				.persistDetectedDescriptors(true)
				.withPreferenceScope(TemplateRegistry.PREF_SCOPE)
				.withDependedRegistries(new IRegistry[]{(IRegistry) SDK.manager()})
				.withDetector(TEMPLATE_DETECTOR_ELEMENT, "Scanning for templates...");
	}	

	// =================================================================================================================

	// -----------------------------------------------------------------------------------------------------------------
	private ISDKManagerListener sdkListener = new ISDKManagerListener() {

		// Any SDK descriptor registry event calls resetSync on the template manager.
		public void registryEventFired(IEvent<ISDKDescriptor> event) {
			Template.manager().resetSync();
		}	

		public void managerEventFired(IEvent<ISDK> event) {
			// Only SDKs being added or removed trigger resetSync; other SDK manager events are
			// ignored.
			if (event.isAdded() || event.isRemoved()) {
				Template.manager().resetSync();
			}
		}	
	};

	// -----------------------------------------------------------------------------------------------------------------
	/* Event handling */

	@Override
	public void postStartup() {
		// The SDK listener is added before the base post-startup work runs.
		SDK.manager().addListener((IManagerListener) sdkListener);
		super.postStartup();
	}

	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void ensureSync() {
		// The SDK manager is synced before this registry, which lists it as a dependency in
		// createFactory.
		SDK.manager().ensureSync();
		super.ensureSync();
	}

	@Override
	public void ensureSync(Map<String, String> compatInput) {
		// Same SDK-first order as ensureSync(), with the compatibility input passed on to the
		// base.
		SDK.manager().ensureSync();
		super.ensureSync(compatInput);
	}


	// =================================================================================================================

	@Override
	protected boolean verifyDescriptor(ITemplateDescriptor descr) {
		// Base checks run first, and a descriptor that fails them is rejected without looking at
		// project paths.
		if (super.verifyDescriptor(descr) == false) {
			return false;
		}
		
		int existingPaths = 0;
		
		// Counts the IDEs that give a project location. For example, if one IDE has a URI to an
		// existing file and the rest have none, the count is 1 and the descriptor passes; if that
		// file is missing, the method returns false at once.
		for (TemplateProperties.SupportedIDEs ide : TemplateProperties.SupportedIDEs.values()) {
			URI projUri = (URI) descr.getProperty(ide.PROPERTY_PROJECT_FILE_URI);
			// For SIMPLICITY only, a missing project file URI falls back to the "sourceRootUri"
			// property.
			if (projUri == null && ide == TemplateProperties.SupportedIDEs.SIMPLICITY) {
				projUri = (URI) descr.getProperty("sourceRootUri");
			}
			if (projUri != null) {
				existingPaths++;
				// new File(URI) throws IllegalArgumentException for a URI that is not an absolute
				// hierarchical file URI, and nothing here catches it.
				File file = new File(projUri);
				if (!file.exists()) {
					return false;
				}
			}
		}
		
		// At least one project location must be given
		if (existingPaths == 0) {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected MDescriptor formatDescriptor(IDescriptor descr) {
		descr.getDescription();
		return super.formatDescriptor(descr);
	}
	
	
	// =================================================================================================================
	// Descriptor Compatibility Adapter
	
	protected IDescriptorCompatibilityAdapter<ITemplateDescriptor> createDescriptorCompatibilityAdapter() {
		// The adapter overrides the default compatibility rules for two properties and leaves all
		// other properties to the base adapter.
		return new BaseDescriptorCompatibilityAdapter<ITemplateDescriptor>(ITemplateDescriptor.class) {
			@Override
			public String replaceDefaultCompatibilityRules(String compatibilityProperty, IDescriptor otherDesc) {
				// Properties are matched by exact string, so compatibilityProperty must be
				// non-null or the equals call throws NullPointerException.
				if (compatibilityProperty.equals("partCompatibility")) {
					// No compatibility input
					return "";
				} else if (compatibilityProperty.equals("toolchainCompatibility")) {
					// Compatible with all toolchains
					return "ALL";
				} else {
					return super.replaceDefaultCompatibilityRules(compatibilityProperty, otherDesc);
				}
			}
		};
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	public boolean isDescriptorCompatible(String compatGrammar, IDescriptor desc) {
		// The input key picks the rule set. The part key uses PartCompatibility on the descriptor;
		// the SDK and kit keys parse the grammar against the SDK or kit registry and check the
		// descriptor id.
		if (getCompatibilityInputKey().equals("partCompatKey")) {
			return PartCompatibility.from(desc).isCompatibleWith(compatGrammar);
		} else if (getCompatibilityInputKey().equals("sdkCompatKey")) {
			return Compatibility.fromGrammarString(SDK.manager().getRegistry(), compatGrammar)
					.isCompatibleWith(desc.getId());
		} else if (getCompatibilityInputKey().equals("kitCompatKey")) {
			return Compatibility.fromGrammarString((IRegistry) Kit.manager().getRegistry(), compatGrammar)
					.isCompatibleWith(desc.getId());
		}
		
		// An unknown key makes every descriptor incompatible.
		return false;
	}

	// -----------------------------------------------------------------------------------------------------------------
	public String getCompatibilityInputKey() {
		// Fixed to "partCompatKey" here, so isDescriptorCompatible takes the part branch unless a
		// subclass overrides this method.
		return "partCompatKey";
	}

}
