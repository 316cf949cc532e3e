/*
 * Keeps kit descriptors from the "kitSupport" extension and from EMF kit databases.
 * createDescriptor copies each containedPart child of an extension element into the kit model.
 * doLoadDatabase reads a database, skips kits with empty ids, fills in categories and moves
 * property values to their current keys. syncState links each new kit to its base kit, drops kits
 * whose base is missing, and forces derived part compatibility before the base class compares old
 * and new descriptors.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.manager.BaseDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitRegistry;
import com.pelnelio.ide.internal.kit.model.KitModelFactory;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;
import com.pelnelio.ide.internal.kit.model.MKits;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class KitRegistry extends
		BaseDatabaseBackedRegistry<IKitDescriptor> implements IKitRegistry {

	/**
	 * Default preference scope; a staging KitManager sets "kits//staging" on top of this factory.
	 */
	static final String PREF_SCOPE = "kits/";
	
	public static IKitRegistry create() {
		return new KitRegistry(false);
	}

	/**
	 * Unlike create, the testing registry starts its extension manager before returning.
	 */
	public static IKitRegistry createForTesting() {
		KitRegistry reg = new KitRegistry(true);
		reg.getRegistryConfig().getExtensionManager().startup();
		return reg;
	}

	public KitRegistry(IDatabaseBackedRegistryConfig<IKitDescriptor> config) {
		super(config);
	}

	protected KitRegistry(IExtensionManager extMgr, boolean isTestMode) {
		this(createFactory().isTestMode(isTestMode).withExtensionManager(extMgr)
				.createDatabaseBackedRegistryConfig());
	}

	/**
	 * Shared by the constructors here and by KitManager.createConfig, which adds manager settings
	 * on top of it.
	 */
	static RegistryConfigFactory<IKitDescriptor> createFactory() {
		return RegistryConfigFactory
				.forDescriptor(IKitDescriptor.class, KitDescriptor.class)
				.forBundle(Activator.ID)
				.withPreferenceScope(PREF_SCOPE)
				.persistTransientDescriptors(false)
				.withExtensionName("kitSupport")
				.withExtensionDescriptorElement("kitDescriptor", "kits")
				.withEmfModelClass(KitModelPackage.Literals.MKIT)
				.withExtensionDatabaseElement("kitDatabase")
				.withDetector("kitDetector", "Detecting kits...");
	}

	protected KitRegistry(boolean isTestMode) {
		this((IExtensionManager) null, isTestMode);
	}

	@Override
	protected IKitDescriptor createDescriptor(IConfigurationElement el,
			Object context) {
		// A null from the base class is returned as is, with no parts added.
		IKitDescriptor desc = super.createDescriptor(el, context);
		if (desc == null)
			return null;

		// need to add the parts
		MKit kit = ((KitDescriptor) desc).getModel();
		// Attributes are copied as read; a missing attribute gives null, and unlike doLoadDatabase
		// nothing is validated here.
		for (IConfigurationElement partEl : el
				.getChildren("containedPart")) {
			String partId = partEl.getAttribute("id");
			String partCompatibility = partEl
					.getAttribute("partCompatibility");

			MContainedPart cpart = KitModelFactory.eINSTANCE
					.createMContainedPart();
			cpart.setId(partId);
			cpart.setPartCompatibility(partCompatibility);
			kit.getContainedParts().add(cpart);
		}

		return desc;
	}

	protected List<IKitDescriptor> doLoadDatabase(URI uri) throws Exception {
		// Each load uses a new resource set and loads on demand; load errors propagate to the
		// caller through the throws clause.
		ResourceSet set = new ResourceSetImpl();
		Resource resource = set.getResource(
				org.eclipse.emf.common.util.URI.createURI(uri.toString()),
				true);
		// The first root object must be an MKits; empty contents or another type end in a runtime
		// exception.
		MKits root = (MKits) resource.getContents().get(0);
		String defaultCategory = root.getCategory();

		List<IKitDescriptor> added = new ArrayList<IKitDescriptor>();

		// create and register kits
		for (MKit kit : root.getKits()) {
			// All checks run before the skip decision, so every empty kit id or part id is logged,
			// not just the first.
			boolean valid = true;
			if (TextUtils.isEmpty(kit.getId())) {
				config.getStatusReporter().logError(
						new StringBuilder("kit has no id: ").append(kit)
								.append(" in ").append(uri).toString());
				valid = false;
			}

			// verify the contained parts
			for (MContainedPart cont : kit.getContainedParts()) {
				if (TextUtils.isEmpty(cont.getId())) {
					config.getStatusReporter().logError(
							new StringBuilder("kit has no id: ").append(kit)
									.append(" in ").append(uri).toString());
					valid = false;
				}
			}
			if (valid) {
				String category = kit.getCategory();
				// A kit with no category inherits the file's one: empty kit category and root
				// "Tools" give "Tools".
				if (TextUtils.isEmpty(category))
					category = defaultCategory;

				// create and add the kit
				IKitDescriptor desc = new KitDescriptor(kit);

				((IWriteableDescriptor) desc).setProperty("uri", uri);

				((IWriteableDescriptor) desc).setProperty("category", category);
				// Iterating over a copy because the loop may put new keys into the same map.
				for (Map.Entry<String, String> ent : new ArrayList<Map.Entry<String, String>>(
						kit.getProperties().entrySet())) {
					// The mapper may resolve an older key to a property with a different id; the
					// value is then also stored under the current id, and the old key is kept.
					IProperty prop = desc.getPropertyMapper().findProperty(
							ent.getKey());
					// Unknown keys are only warned about and stay in the model.
					if (prop == null) {
						config.getStatusReporter().logWarning(
								new StringBuilder("unknown property: ")
										.append(ent.getKey()).append(" in ")
										.append(desc).toString());
					} else if (!prop.getId().equals(ent.getKey())) {
						// old key value; replace
						kit.getProperties().put(prop.getId(), ent.getValue());
					}
				}

				// Descriptors are only collected here and returned to the caller.
				added.add(desc);
			}
		}

		return added;
	}
	
	@Override
	protected void syncState(Collection<IKitDescriptor> origKitDescs,
			Collection<IKitDescriptor> newDescs) {

		// first connect up the baseKits
		Map<String, IKitDescriptor> idToDesc = new HashMap<String, IKitDescriptor>();
		// Maps by id; with duplicate ids the later descriptor wins.
		Map<String, IKitDescriptor> origIdToDesc = new HashMap<String, IKitDescriptor>();
		for (IKitDescriptor kitDesc : origKitDescs) {
			origIdToDesc.put(kitDesc.getId(), kitDesc);
		}
		for (IKitDescriptor kitDesc : newDescs) {
			idToDesc.put(kitDesc.getId(), kitDesc);
		}

		for (Iterator<IKitDescriptor> iterator = newDescs.iterator(); iterator
				.hasNext();) {
			IKitDescriptor kitDesc = iterator.next();
			// Kits without a base kit id are left as they are.
			if (TextUtils.isEmpty(kitDesc.getBaseKitId()))
				continue;
			// The base is looked up among the new descriptors but linked to the original instance
			// when one exists: new kit B with base "A" present in both sets is linked to the
			// original A.
			IKitDescriptor base = idToDesc.get(kitDesc.getBaseKitId());
			if (base != null) {
				// reconnect to the original instance, if there is one
				IKitDescriptor origBase = origIdToDesc.get(base.getId());
				if (origBase != null)
					base = origBase;
				((KitDescriptor) kitDesc).setBaseKitDescriptor(base);
			} else {
				config.getStatusReporter().logWarning(
						MessageFormat.format(
								"kit ''{1}'' missing base kit ''{0}'', ignoring",
								kitDesc.getBaseKitId(), kitDesc.getId()));
				// Removed from newDescs, so the base class never sees this kit.
				iterator.remove();
			}
		}

		// A kit's part compatibility derived from its parts is written into its model on first use:
		// derive it on both sides, so that a kit that did not change compares equal and stays.
		for (IKitDescriptor kitDesc : origKitDescs) {
			kitDesc.getAllowedPartIds();
		}
		for (IKitDescriptor kitDesc : newDescs) {
			kitDesc.getAllowedPartIds();
		}
		// Runs on the trimmed and linked new set.
		super.syncState(origKitDescs, newDescs);
	}

	/**
	 * Supplies the kit-specific compatibility rules described in KitManagerCompatibility.
	 */
	protected IDescriptorCompatibilityAdapter<IKitDescriptor> createDescriptorCompatibilityAdapter() {
		return new KitManagerCompatibility();
	}
}
