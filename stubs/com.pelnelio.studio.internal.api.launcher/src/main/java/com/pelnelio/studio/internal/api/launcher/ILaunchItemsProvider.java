/*
 * Stand-in for the launcher API's ILaunchItemsProvider (com.pelnelio.studio.internal.api.launcher), which no
 * registry serves: a source of launcher tiles for a launch context.
 */
package com.pelnelio.studio.internal.api.launcher;

import java.util.List;

public interface ILaunchItemsProvider {

	List<ILaunchItem> getLaunchItems(ILaunchContext context);
}
