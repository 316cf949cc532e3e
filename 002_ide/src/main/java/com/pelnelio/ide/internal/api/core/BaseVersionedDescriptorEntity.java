/*
 * Puts a versioned descriptor inside an entity that also records the providing bundle id. Both ids
 * are read from the wrapped descriptor, while the version is read and written through the entity's
 * own property access. Changing the unversioned id is passed on to the wrapped descriptor.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.core.Activator;

import org.osgi.framework.Version;

public abstract class BaseVersionedDescriptorEntity<Descriptor extends IVersionedDescriptor> extends BaseDescriptorEntity<Descriptor> implements IWriteableVersionedDescriptor {

	public BaseVersionedDescriptorEntity(Descriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
	}
	
	@Override
	public String getId() {
		// The combined "id:version" form is taken as the wrapped descriptor builds it.
		return getDescriptor().getId();
	}
	
	@Override
	public String getUnversionedId() {
		return getDescriptor().getUnversionedId();
	}
	
	@Override
	public String getVersionString() {
		return getPropertyAccess().getValueString("version");
	}
	
	@Override
	public Version getVersion() {
		try {
			return (Version) getProperty("version");
		} catch (IllegalArgumentException e) {
			Activator.reporter.logError("invalid version property", e);
			return Version.emptyVersion;
		}
	}

	@Override
	public void setVersion(String version) {
		setProperty("version", version);
		// The identity is refreshed after each version change, because it depends on the version.
		ensureIdentity();
	}
	
	@Override
	public void setVersion(Version version) {
		setProperty("version", version);
		ensureIdentity();
	}

	/**
	 * The wrapped descriptor must also be writable here; otherwise the cast fails with a
	 * ClassCastException.
	 */
	@Override
	public void setUnversionedId(String id) {
		((IWriteableVersionedDescriptor)getDescriptor()).setUnversionedId(id);
	}
}
