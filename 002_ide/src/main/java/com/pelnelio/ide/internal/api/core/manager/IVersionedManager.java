/*
 * Extends the manager with entity lookups by descriptor id, either for one given Version or across
 * any version.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IVersionedDescriptor;

import org.osgi.framework.Version;

public interface IVersionedManager<Descriptor extends IVersionedDescriptor, Entity extends IDescriptorEntity<Descriptor>>
		extends IManager<Descriptor, Entity> {

	Entity find(String id, Version v);

	Entity[] findAnyVersion(String id);

}
