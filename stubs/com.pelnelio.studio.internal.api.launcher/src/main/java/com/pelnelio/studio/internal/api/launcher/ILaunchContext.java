/*
 * Stand-in for the launcher API's ILaunchContext (com.pelnelio.studio.internal.api.launcher), which no registry
 * serves: what the launcher hands a launch item, here the parts it was opened for.
 */
package com.pelnelio.studio.internal.api.launcher;

import com.pelnelio.ide.part.core.IPartDescriptor;

public interface ILaunchContext {

	/** The parts the launcher is showing items for; may be empty. */
	IPartDescriptor[] getParts();
}
