/*
 * Exposes the toolchain manager to scripts as a module named "toolchain", and adds two
 * compatibility checks. Each check parses a compatibility grammar held in a property of the
 * toolchain descriptor and tests the other argument against it.
 */
package com.pelnelio.ide.internal.toolchain.core.scripting;

import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.toolchain.core.scripting.ISLSToolchainModule;

public class SLSToolchainModule
extends BaseSLSManagerModule<IToolchainDescriptor, IToolchain>
implements ISLSToolchainModule {

	public SLSToolchainModule(ScriptEngineContext context) {
		// The module is backed by the global toolchain manager, and "partCompatibility" is passed
		// to the base module along with it.
		super(Toolchain.manager(), "partCompatibility");
	}

	@Override
	public String getName() {
		return "toolchain";
	}
	
	@Override
	public int getVersion() {
		return VERSION;
	}

	@Override
	public boolean isCompatibleWithPart(Object toolchain, Object part) {
		// The toolchain argument is turned into its descriptor, whose "partCompatibility" property
		// is parsed into a query; the part argument is reduced to its string form and tested
		// against that query.
		return Compatibility.fromProperty(formatToDescriptor(toolchain), "partCompatibility").isCompatibleWith(formatDescriptorToString(part));
	}

	@Override
	public boolean isCompatibleWithToolchain(Object toolchain, Object matchedToolchain) {
		// Same path as the part check, but it reads the "toolchainCompatibility" property, so one
		// toolchain can declare which other toolchains it accepts.
		return Compatibility.fromProperty(formatToDescriptor(toolchain), "toolchainCompatibility").isCompatibleWith(formatDescriptorToString(matchedToolchain));
	}
}
