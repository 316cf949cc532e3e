/*
 * Adds a version to a descriptor's identity. The public id is the plain id, then ':', then the
 * version, which is kept in the "version" property. Every version change goes through
 * ensureIdentity so that the identity follows the new id. A model adapter does the same when
 * "version" is changed on the model directly.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.MDescriptorEventConverter;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.core.Activator;

import org.osgi.framework.Version;

/**
 * Base implementation of {@link IVersionedDescriptor}
 */
public abstract class BaseVersionedDescriptor extends BaseDescriptor implements IWriteableVersionedDescriptor {

	public BaseVersionedDescriptor() {
		super();
	}

	public BaseVersionedDescriptor(MDescriptor desc) {
		super(desc);
		// Model-level edits to "version" bypass setVersion, so this converter calls ensureIdentity
		// for them as well.
		desc.eAdapters().add(new MDescriptorEventConverter<BaseVersionedDescriptor>(this, desc) {
			@Override
			protected boolean isIdentityProperty(IProperty property) {
				return "version".equals(property.getName());
			}
			
			@Override
			protected void reportIdentityChange() {
				BaseVersionedDescriptor.this.ensureIdentity();
			}
			
			// Other events from the converter are ignored; only identity changes are acted on.
			@Override
			protected void reportEvent(RegistryEvent<BaseVersionedDescriptor> event) {
			}
		});		
	}
	
	@Override
	public String getId() {
		// For example, id "a" with version 1.2.0 yields "a:1.2.0".
		return super.getId() + ":" + getVersion();
	}
	
	@Override
	public void setId(String id) {
		// Splits at the first colon, so "a:1.0" gives id "a" and version "1.0", and any later
		// colons stay in the version; an id with no colon is rejected.
		int pos = id.indexOf(':');
		if (pos < 0)
			throw new IllegalArgumentException();
		
		super.setId(id.substring(0, pos));
		setVersion(id.substring(pos + 1));
	}
	
	@Override
	public String getUnversionedId() {
		return super.getId();
	}
	
	@Override
	public void setUnversionedId(String id) {
		super.setId(id);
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
			// An unparsable version is logged and read as the empty version, so getId still yields
			// a string instead of throwing.
			Activator.reporter.logError("invalid version property", e);
			return Version.emptyVersion;
		}
	}

	@Override
	public void setVersion(String version) {
		setProperty("version", version);
		// The identity must be refreshed after the property changes, because the combined id
		// depends on it.
		ensureIdentity();
	}
	
	@Override
	public void setVersion(Version version) {
		setProperty("version", version);
		ensureIdentity();
	}

	@Override
	public BaseVersionedDescriptor copy() {
		return (BaseVersionedDescriptor)super.copy();
	}
}
