package com.pelnelio.ide.internal.part.core.scripting;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.scripting.ISLSPartModule;

// --------------------------------------------------------------------------------------------------
// Class definition
// --------------------------------------------------------------------------------------------------
public class SLSPartModule extends BaseSLSManagerModule<IPartDescriptor, IPart> implements ISLSPartModule {

	public SLSPartModule(ScriptEngineContext context) {
		super(Part.manager(), "partCompatibility");
	}

	@Override
	public String getName() {
		return ISLSPartModule.NAME;
	}

	@Override
	public int getVersion() {
		return ISLSPartModule.VERSION;
	}

	@Override
	public boolean isCompatibleWithPart(Object object, Object container) {
		// The container may name a part group, which takes the parts below it; otherwise it is
		// resolved as a part. The object is reduced to its id and matched against the
		// container's rule.
		IDescriptor containerDesc = container instanceof String
				? Part.manager().findGroupDescriptor((String) container) : null;
		if (containerDesc == null) {
			containerDesc = formatToDescriptor(container);
		}
		return PartCompatibility.from(containerDesc).isCompatibleWith(formatDescriptorToString(object));
	}

}
