/*
 * Extension-backed registry for versioned descriptors. Element identifiers include the version
 * attribute, and descriptors built from extensions get that version set on them. Compatibility
 * checks go through a version-aware adapter, so qualifiers can be exact versions or ranges.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.core.IWriteableVersionedDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Base class a registry of versioned descriptors loaded wholy or partially via an extension point
 */
public class BaseExtensionBackedVersionedRegistry<Descriptor extends IVersionedDescriptor> extends BaseExtensionBackedRegistry<Descriptor> {

	private static final String ATTR_VERSION = "version";

	public BaseExtensionBackedVersionedRegistry(IExtensionBackedRegistryConfig<Descriptor> initConfig) {
		super(initConfig);
	}

	@Override
	protected String getUniqueIdentifier(IConfigurationElement el) {
		String id = super.getUniqueIdentifier(el);
		String version = el.getAttribute(ATTR_VERSION);
		// Joins id and version with a colon, e.g. id "x" and version "1.0" give "x:1.0"; a missing
		// version attribute yields "x:null".
		return id + ':' + version;
	}

	@Override
	protected Descriptor createDescriptor(IConfigurationElement el, Object context) {
		Descriptor desc = super.createDescriptor(el, context);
		// A null descriptor from the base construction is passed on without setting a version.
		if (desc == null)
			return null;
		String version = el.getAttribute(ATTR_VERSION);
		((IWriteableVersionedDescriptor) desc).setVersion(version);
		return desc;
	}

	@Override
	protected IDescriptorCompatibilityAdapter<Descriptor> createDescriptorCompatibilityAdapter() {
		return new BaseVersionedDescriptorCompatibilityAdapter<Descriptor>(config.getDescriptorIntfClass());
	}

}
