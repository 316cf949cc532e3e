package com.pelnelio.ide.kit.core.scripting;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;

/**
 * The two compatibility methods take their arguments in opposite order: isCompatibleWithPart is
 * (part, kit) and isCompatibleWithKit is (kit, part).
 */
@ScriptReferenced
public interface ISLSKitModule extends ISLSManagerModuleBase<IKitDescriptor, IKit> {
	/**
	 * This is the module name "kit", used together with VERSION 0.
	 */
	public static final String NAME = "kit";
	public static final int VERSION = 0;

	/**
	 * Determines if the given Kit is compatible with the given Part.
	 * @param part TPart object.
	 * @param kit Kit object.
	 * @return True if compatible with Part.
	 */
	public boolean isCompatibleWithPart(Object part, Object kit);

	/**
	 * Determines if the given Part is compatible with the given Kit.
	 * @param kit Kit object.
	 * @param part TPart object.
	 * @return True if compatible with Kit.
	 */
	public boolean isCompatibleWithKit(Object kit, Object part);
}
