/*
 * Answers every request for the stock project template factory adapter with one shared base
 * instance, whatever the adaptable object is, and returns null for any other adapter type.
 */
package com.pelnelio.ide.internal.project.core.templates;

import com.pelnelio.ide.internal.api.project.core.adapters.IStockProjectTemplateFactoryAdapter;
import com.pelnelio.ide.internal.api.project.core.templates.BaseSDKStockProjectTemplateFactoryAdapter;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Gives every SDK the base stock project templates (blank and static library projects).
 */
public class StockProjectTemplateFactoryAdapterFactory implements IAdapterFactory {

	/**
	 * Created once when the class loads and shared by every adaptable object.
	 */
	private static final IStockProjectTemplateFactoryAdapter BASE = new BaseSDKStockProjectTemplateFactoryAdapter();

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		return adapterType == IStockProjectTemplateFactoryAdapter.class ? adapterType.cast(BASE) : null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IStockProjectTemplateFactoryAdapter.class };
	}
}
