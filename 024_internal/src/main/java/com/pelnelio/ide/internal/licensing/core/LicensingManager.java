/*
 * Collects licensing handlers from every class contributed to this bundle's licensingParticipants
 * extension point. Each participant's manager supplies its entities, each entity is adapted to
 * ILicensingHandlerAdapter, and a participant with none gets a single EmptyHandler placeholder
 * instead. The result is rebuilt into one shared list on every call and returned as a read-only
 * view of it, so an earlier caller's view also changes when the method is called again.
 */
package com.pelnelio.ide.internal.licensing.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.licensing.core.ILicensingHandlerAdapter;
import com.pelnelio.ide.internal.api.licensing.core.ILicensingManager;
import com.pelnelio.ide.internal.api.licensing.core.ILicensingParticipant;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class LicensingManager implements ILicensingManager {

	/**
	 * Placeholder for a participant without handlers: its null status keeps the menu from opening
	 * a dialog, and it offers no UI adapter.
	 */
	public class EmptyHandler implements ILicensingHandlerAdapter {
		private String label;

		public EmptyHandler(ILicensingParticipant participant) {
			// A participant label of "Widgets" gives "No Widgets enabled".
			label = MessageFormat.format("No {0} enabled", participant.getParticipantLabel());
		}

		@Override
		public Object getAdapter(Class adapter) {
			return null;
		}
		
		@Override
		public IStatus getLicensingStatus() {
			return null;
		}
		
		@Override
		public String getLabel() {
			return label;
		}
		
		@Override
		public boolean isApplicable() {
			return false;
		}
		
		@Override
		public IPath getInstallationPath() {
			return Path.EMPTY;
		}
		
	}
	
	private static String EXTENSION_POINT = "licensingParticipants";

	private List<ILicensingHandlerAdapter> handlers = new ArrayList<ILicensingHandlerAdapter>();

	@Override
	public List<ILicensingHandlerAdapter> getLicensingHandlers() {
		// Cleared first so repeated calls don't accumulate entries from earlier calls.
		handlers.clear();

		List<ILicensingParticipant> licensingParticipants = getLicensingParticipants();
		for (ILicensingParticipant participant: licensingParticipants) {
			List<ILicensingHandlerAdapter> handlersForParticipant = new ArrayList<ILicensingHandlerAdapter>();
			IManager<IDescriptor, IDescriptorEntity<IDescriptor>> manager = participant.getManager();
			IDescriptorEntity[] entities = manager.getAll();
			for (IDescriptorEntity<IDescriptor> entity: entities) {
				ILicensingHandlerAdapter handler = (ILicensingHandlerAdapter) entity.getTypedAdapter(ILicensingHandlerAdapter.class);
				if (handler != null) {
					handlersForParticipant.add(handler);
				}
			}
			// Example: with three entities of which one adapts, the participant contributes that
			// one handler; with none adapting it contributes one EmptyHandler.
			if (handlersForParticipant.isEmpty()) {
				handlers.add(new EmptyHandler(participant));
			} else {
				handlers.addAll(handlersForParticipant);
			}
		}
		
		return Collections.unmodifiableList(handlers);
	}

	private List<ILicensingParticipant> getLicensingParticipants() {
		List<ILicensingParticipant> participants = new ArrayList<ILicensingParticipant>();
		// Instantiates the class attribute of each contributed element; a contribution that fails
		// is logged and skipped, so the remaining participants still load.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(Activator.ID, EXTENSION_POINT);
		for (IConfigurationElement element: elements) {
			try {
				ILicensingParticipant participant = (ILicensingParticipant) element.createExecutableExtension("class");
				participants.add(participant);
			} catch (CoreException e) {
				Activator.reporter.logError("Could not load licensing participant for " + element.getContributor().getName(), e);
			}
		}
		return participants;
	}

}
