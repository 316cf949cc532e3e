package com.pelnelio.ide.internal.licensing.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.licensing.core.ILicensingHandlerAdapter;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Adapts the entities of the licensing participants' managers (e.g. the enabled toolchains) to
 * licensing handlers, so that each one gets an item in the Help > Licensing menu. The handler has
 * the entity's label and installation path; it has no licensing UI and makes no licence check,
 * so its status only tells what it knows.
 */
public class EntityLicensingAdapterFactory implements IAdapterFactory {

	public static class EntityLicensingHandler implements ILicensingHandlerAdapter {
		private final IDescriptorEntity<?> entity;

		public EntityLicensingHandler(IDescriptorEntity<?> entity) {
			this.entity = entity;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}

		@Override
		public IStatus getLicensingStatus() {
			return new Status(IStatus.INFO, Activator.ID, MessageFormat.format(
					"No licensing information is available for {0} ({1})", getLabel(), getInstallationPath().toOSString()));
		}

		@Override
		public String getLabel() {
			return entity.getLabel();
		}

		@Override
		public boolean isApplicable() {
			return false;
		}

		@Override
		public IPath getInstallationPath() {
			try {
				IPath path = entity.getInstallationPath();
				return path != null ? path : Path.EMPTY;
			} catch (IOException e) {
				return Path.EMPTY;
			}
		}
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == ILicensingHandlerAdapter.class && adaptableObject instanceof IDescriptorEntity) {
			return adapterType.cast(new EntityLicensingHandler((IDescriptorEntity<?>) adaptableObject));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILicensingHandlerAdapter.class };
	}
}
