/*
 * Feeds ITileObject labels, images, tooltips and banner flags to TileButtonViewer. Other elements
 * get a null image and tooltip, no banner, and default text. Each image is created once per
 * descriptor and cached until dispose.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class TileButtonViewerLabelProvider extends ColumnLabelProvider {
	
	private Map<ImageDescriptor, Image> imageCache;

	public TileButtonViewerLabelProvider(){
		this.imageCache = new HashMap<ImageDescriptor, Image>();
	}
	public Image getImage(Object element) {
		if(!(element instanceof ITileObject)){
			return null;
		}
		final ImageDescriptor imageDescriptor = ((ITileObject)element).getImageDescriptor();
		if(imageDescriptor == null){
			return null;
		}
		// A one-element array lets the runnable pass the created image back.
		final Image[] images = {imageCache.get(imageDescriptor)};
		if(images[0] == null){
			if(element instanceof ITileObject){
				// syncExec creates the image on the display thread and blocks the caller until it
				// finishes. A null result isn't cached, so it is retried on the next call.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						images[0] = imageDescriptor.createImage();
						if(images[0] != null){
							imageCache.put(imageDescriptor, images[0]);
						}
					}
				});
			}
		}
		return images[0];
	}

	public boolean wantsNewIndicator(Object element){
		if(element instanceof ITileObject) {
			return ((ITileObject)element).wantsNewIndicator();
		}
		return false;
	}
	@Override
	public String getText(Object element) {
		if(element instanceof ITileObject) {
			return ((ITileObject)element).getText();
		}
		return super.getText(element);
	}

	public String getToolTipText(Object element) {
		if(element instanceof ITileObject) {
			return ((ITileObject)element).getToolTipText();
		}
		return null;
	}
	
	@Override
	public void dispose() {
		// Disposes every cached image, so images handed out earlier must not be used after this.
		for(Image image : imageCache.values()){
			image.dispose();
		}
		imageCache.clear();
		super.dispose();
	}
}
