/*
 * Creates the option mapping registries. Each call returns a new GenericOptionMappingRegistry or
 * DirectOptionMappingRegistry, and callers reach the methods through the shared INSTANCE because
 * the constructor is private.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.project.core.model.options.DirectOptionMappingRegistry;
import com.pelnelio.ide.internal.project.core.model.options.GenericOptionMappingRegistry;

public final class OptionMappingRegistryFactory
{
	public static OptionMappingRegistryFactory INSTANCE = new OptionMappingRegistryFactory();

	private OptionMappingRegistryFactory()
	{
		// singleton factory
	}

	public IGenericOptionMappingRegistry createGenericOptionMappingRegistry()
	{
		return new GenericOptionMappingRegistry();

	}

	public IDirectOptionMappingRegistry createDirectOptionMappingRegistry()
	{
		return new DirectOptionMappingRegistry();
	}
}
