package com.pelnelio.ide.internal.api.toolchain.core.adapters;

import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMappingRegistry;

/**
 * Per-toolchain hooks for mapping, migrating and round-tripping tool options. simplifyToolOption
 * and expandToolOption form a pair: expanding a simplified option adds back the cascaded
 * knowledge. tryMigrateOption only drops deprecated values, and it returns a copy instead of
 * changing its argument.
 */
public interface IToolchainOptionAdapter {

	/**
	 * Gets the generic-option mapping registry encapsulating the logic of how the generic options 
	 * get mapped to toolchain-specific options per tool.
	 * 
	 * @return the generic option mapping registry implementation for this toolchain.
	 */
	IGenericOptionMappingRegistry getGenericOptionMappingRegistry();

	/**
	 * Try to migrate an option from a previous descriptor version to use in the current toolchain.
	 * This does not mutate the option itself, but returns a new sanitized copy to use,
	 * or null if nothing was sanitized.
	 * 
	 * @param option the official value option from a previous descriptor version
	 * @return a migrated version of that previous option if any useful migration happened,
	 * 	or null otherwise.
	 */
	MSpecificOption tryMigrateOption(MSpecificOption option);
	
	/**
	 * Simplifies a tool option by removing knowledge about the cascaded tool option.
	 * This is definitively not the same operation as {@link IToolchainOptionAdapter#tryMigrateOption(MSpecificOption)}
	 * which "simplifies" an option to get rid of deprecated or obsolete values while retaining
	 * the "knowledge" of the cascaded tool option. 
	 * 
	 * @param option the tool option to simplify (never null).
	 */
	void simplifyToolOption(MToolOption option);

	/**
	 * Expands an already simplified tool option to add the knowledge of the cascading tool options
	 * that are relevant. 
	 * 
	 * @param option the tool option to expand (never null).
	 */
	void expandToolOption(MToolOption option);
	
}
