package com.pelnelio.ide.part.core.scripting;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * Scripting interface for accessing part-related objects.
 *
 */
@ScriptReferenced
public interface ISLSPartModule extends ISLSManagerModuleBase<IPartDescriptor, IPart> {

	/**
	 * Module name that is used when script modules are registered.
	 */
	public static final String NAME = "part";

	/**
	 * Version number of the module. This value is incremented
	 * every time the interface changes.
	 * The value is 0 for the first version.
	 * This value registered when script modules are registered and
	 * it is used for compatibility management. A 0 default is used
	 * to mark modules whose version is unspecified.
	 */
	public static final int VERSION = 0;


	/**
	 * Tells whether an object of entity interface of type {@link IPart} is compatible with another part.
	 *
	 * @param object an object of type {@link IPart}
	 * @param container an object of type {@link IPart}
	 * @return <code>true</code> if the object is compatible with the container
	 */
	public boolean isCompatibleWithPart(Object object, Object container);

}
