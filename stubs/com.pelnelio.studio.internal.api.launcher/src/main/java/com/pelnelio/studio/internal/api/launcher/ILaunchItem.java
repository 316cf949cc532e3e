/*
 * Stand-in for the launcher API's ILaunchItem (com.pelnelio.studio.internal.api.launcher), which no registry
 * serves: one tile of the launcher, with its text, image, category and the action it runs.
 */
package com.pelnelio.studio.internal.api.launcher;

import java.net.URL;

public interface ILaunchItem {

	enum ECategory {
		TOOLS
	}

	String getId();

	String getText();

	String getToolTipText();

	URL getImageURL();

	ECategory getCategory();

	int getPriority();

	boolean hasNewContent();

	void launch(ILaunchContext context);
}
