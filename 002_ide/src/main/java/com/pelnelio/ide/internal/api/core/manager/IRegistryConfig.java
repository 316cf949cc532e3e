/*
 * Describes how a registry of descriptors is set up: the owning bundle, test mode, optional status
 * reporting, descriptor classes, persistence choices, preference scope, detection job label, and
 * the registries and property names it depends on, with flags for added and removed events.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.StatusReporter;

@ScriptReferenced
public interface IRegistryConfig<Descriptor extends IDescribable> {

	boolean isTestMode();

	String getBundleId();

	/** Can be null */
	StatusReporter getStatusReporter();

	Class<? extends Descriptor> getDescriptorIntfClass();

	Class<? extends Descriptor> getDescriptorClass();

	boolean persistTransientDescriptors();

	boolean persistDetectedDescriptors();
	
	/** Preferences related support
	 * @return null if no preferences should be working for this registry.
	 */
	String getPreferenceScopeId();

	String getDetectionJobLabel();

	IDescriptorsPersistence getDescriptorsPersistence();

	IRegistry<?>[] getDependedRegistries();
	
	String[] getDependedProperties();

	boolean getDependedAddedEvent(); 
	
	boolean getDependedRemovedEvent();
}
