package com.pelnelio.ide.internal.kit.core.scripting;

import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.kit.core.scripting.ISLSKitModule;

// --------------------------------------------------------------------------------------------------
// Class definition
// --------------------------------------------------------------------------------------------------
public class SLSKitModule extends BaseSLSManagerModule<IKitDescriptor, IKit> implements ISLSKitModule {

	public SLSKitModule(ScriptEngineContext context) {
		super(Kit.manager(), "kitCompatibility");
	}

	@Override
	public String getName() {
		return ISLSKitModule.NAME;
	}

	@Override
	public int getVersion() {
		return ISLSKitModule.VERSION;
	}

	@Override
	public boolean isCompatibleWithPart(Object part, Object kit) {
		// The kit's "partCompatibility" (by default the compatibility of the parts it carries)
		// defines the rule, and the part, reduced to its id, is matched against it.
		return PartCompatibility.from(formatToDescriptor(kit)).isCompatibleWith(formatDescriptorToString(part));
	}

	@Override
	public boolean isCompatibleWithKit(Object kit, Object part) {
		// The part's "kitCompatibility" defines the rule, and the kit, reduced to its id, is
		// matched against it.
		return KitCompatibility.from(formatToDescriptor(Part.manager(), part)).isCompatibleWith(formatDescriptorToString(kit));
	}

}
