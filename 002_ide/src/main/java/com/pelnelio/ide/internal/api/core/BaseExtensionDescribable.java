/*
 * Describable object created from an extension point: the platform's initialization callback
 * copies the id, label and description attributes of its configuration element onto the object,
 * and adapter requests go through AdapterUtils.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.ITypedAdaptable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

public abstract class BaseExtensionDescribable 
	extends BaseDescribable
	implements ITypedAdaptable, IExecutableExtension {

	public BaseExtensionDescribable() {
		super();
	}

	public BaseExtensionDescribable(String id, String label,
			String description) {
		super();
		setName(id);
		setLabel(label);
		setDescription(description);
	}

	/**
	 * Relies on the extension to contain a bundle-internal `id` name, an externalized `label`, and `description`
	 * @see #getId()
	 * @see #getLabel()
	 * @see #getDescription()
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// An attribute the element lacks comes back from getAttribute as null and is set as null.
		setId(config.getAttribute("id"));
		setLabel(config.getAttribute("label"));
		setDescription(config.getAttribute("description"));
	}
	
	@Override
	public final <T> T getTypedAdapter(Class<T> klass) {
		// Unchecked cast, so the caller relies on the adapter found being an instance of klass.
		return (T) getAdapter(klass);
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapterClass) {
		return AdapterUtils.getAdapter(this, adapterClass);
	}

}
