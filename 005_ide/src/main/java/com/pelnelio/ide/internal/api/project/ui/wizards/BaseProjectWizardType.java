/*
 * Descriptor for a project wizard type. Its provider class is named at construction and is loaded
 * and instantiated lazily from the providing bundle on first request.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.ClassUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.project.ui.Activator;

import org.eclipse.core.runtime.CoreException;

public class BaseProjectWizardType extends BaseDescriptor implements IProjectWizardType {

	private String providerClassName;
	private IProjectWizardTypeProvider instance;

	public BaseProjectWizardType(MDescriptor desc, String providerClassName) {
		super(desc);
		this.providerClassName = providerClassName;
	}

	@Override
	protected String getDefaultPropertyScope() {
		return "core";
	}

	@SuppressWarnings("unchecked")
	@Override
	public IProjectWizardTypeProvider getProvider() throws CoreException {
		// The provider is created once and cached, so later calls return the same instance. A
		// failed load leaves instance null, so the next call tries again.
		if (instance == null) {
			try {
				Class<IProjectWizardTypeProvider> klass =
						ClassUtils.loadClass(getProvidingBundleId(), providerClassName,
								IProjectWizardTypeProvider.class);
				instance = klass.newInstance();
			} catch (Exception e) {
				throw Activator.reporter.newCoreException("failed to instantiate projectWizardType extension for " + getId(), e);
			}
		}
		return instance;
	}

}
