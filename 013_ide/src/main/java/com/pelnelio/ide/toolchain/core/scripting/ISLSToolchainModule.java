/*
 * Script-facing contract for the toolchain module, named "toolchain" at version 0, with two
 * compatibility checks that take plain Object arguments and leave turning them into descriptors or
 * strings to the implementation.
 */
package com.pelnelio.ide.toolchain.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;

public interface ISLSToolchainModule extends ISLSManagerModuleBase<IToolchainDescriptor, IToolchain>
{
	public static final String NAME = "toolchain" ;
	public static final int VERSION = 0 ;
	
	public abstract boolean isCompatibleWithPart(Object toolchain, Object part);
	
	public abstract boolean isCompatibleWithToolchain(Object toolchain, Object otherToolchain);
	

}
