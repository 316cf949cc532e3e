/*
 * Data for one tile: label, image, tooltip, category and banner flag; natural ordering sorts tiles
 * within their category.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ITileObject extends Comparable<ITileObject> {
	public String getText();
	public ImageDescriptor getImageDescriptor();
	public String getToolTipText();
	public String getCategory();
	public boolean wantsNewIndicator();
}
