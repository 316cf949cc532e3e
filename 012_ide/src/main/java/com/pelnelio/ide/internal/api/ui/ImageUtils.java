package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Image helpers. Every image returned is new and owned by the caller, who must dispose it.
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * A copy of the image scaled to the given size, e.g. a 48x48 icon drawn into 36x36.
	 */
	public static Image scaleImage(Display display, Image image, Point size) {
		ImageData data = image.getImageData().scaledTo(size.x, size.y);
		return new Image(display, data);
	}

	/**
	 * A grey copy of the image, as SWT draws disabled images. A null device means the device of
	 * the image.
	 */
	public static Image convertToGreyscale(Device device, Image image) {
		return new Image(device != null ? device : image.getDevice(), image, SWT.IMAGE_GRAY);
	}

	/**
	 * Image data of the given size with 32-bit direct RGB pixels, all zero (black).
	 */
	public static ImageData createStandard32BitImageData(int width, int height) {
		return new ImageData(width, height, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
	}
}
