/*
 * Contributed through the licensingParticipants extension; its manager's entities are adapted to
 * handlers, and its label names the placeholder when none adapt.
 */
package com.pelnelio.ide.internal.api.licensing.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;

public interface ILicensingParticipant {
	<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> IManager<Descriptor, Entity> getManager();
	String getParticipantLabel();
}
