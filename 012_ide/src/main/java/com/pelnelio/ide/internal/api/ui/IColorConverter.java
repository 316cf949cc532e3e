package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Color converter interface, define your own strategies to choose the desired result.
 */
public interface IColorConverter {
    /**
     * Convert the given (reference) color in the given color space.
     *
     * @param srcPalette Original image palette.
     * @param curColors The current colors to compare against.
     * @param refColor The color you want to convert.
     * @return the converted pixel value.
     */
    int convertPixel(PaletteData srcPalette, RGB[] curColors, RGB refColor);
}
