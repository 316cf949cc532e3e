package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.HostUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Font or font-metric support utility functions.
 */
public class FontUtils {
    /**
     * GC operations utility helper -- call with a callable instance, which can operate on the given GC instance.
     */
    interface GcCallable<T> {
        /**
         * Receives a GC that is valid only during the call and must not be kept.
         */
        T call(GC gc);
    }

    private FontUtils() {
        // Prevent instantiation
    }

    /**
     * Runs the given code on a temporary GC instance created for the device, disposing the GC afterwards.
     * 
     * @param device - the SWT device to create the temporary GC for.
     * @param callable - the code to call to use with the SWT device's temporary GC.
     */
    protected static <T> T withTempGC(Device device, GcCallable<T> callable) {
        // The GC is disposed as soon as the callable returns, so the callable's result must not
        // depend on the GC afterwards.
        GC gc = new GC(device);
        T result = callable.call(gc);
        gc.dispose();
        return result;
    }


    /////////////////////
    // Approx. control font width calculation support
    /////////////////////
    

    /**
     * Provides an approximation to the font-metric based width of the given number of characters.
     * <p>
     * Use this functionality when character-wise screen real estate reservation is required;
     * this could be needed to programmatically align items, i.e. in table header/table columns
     * or in a grid layout.
     * 
     * @param fontOwner - the owner of the SWT GC created
     * @param numChars - the number of characters the returned width should expect (based on the average character width).
     * 
     * @return average character width in pixels * numChars
     */
    public static int getApproxWidth(Control fontOwner, final int numChars) {
        // The GC is created on the display and given the control's font, so the metrics come
        // from the control's font.
        final Font font = fontOwner.getFont();
        return withTempGC(fontOwner.getDisplay(), new GcCallable<Integer>() {
            @Override
            public Integer call(GC gc) {
                gc.setFont(font);
                // For example, an average char width of 7 pixels and 10 chars gives 70 pixels.
                return gc.getFontMetrics().getAverageCharWidth() * numChars;
            }
        });
    }


    /**
     * Determines the approximate width of the given number of characters using a standard SWT device
     * and a non-standard font.
     * 
     * @param device - the SWT device e.g. screen.
     * @param font - the loaded SWT font instance.
     * @param numChars - the number of characters the returned width should expect (based on the average character width).
     * @return average character width in pixels * numChars
     */
    public static int getApproxWidth(Device device, final Font font, final int numChars) {
        return withTempGC(device, new GcCallable<Integer>() {
            @Override
            public Integer call(GC gc) {
                // The font is only applied to the temporary GC. It is not disposed here and stays
                // owned by the caller.
                gc.setFont(font);
                return gc.getFontMetrics().getAverageCharWidth() * numChars;
            }
        });
    }


    /**
     * Provides the font-metric based row height for the given control.
     * <p>
     * Use this functionality when line-based (table) screen real estate reservation is required;
     * this could be needed to programmatically align items, i.e. in a table or in a grid layout.
     * 
     * @param fontOwner - the owner of the SWT GC created
     * @return the height of the font in pixels
     */
    public static int getRowHeight(Control fontOwner) {
        final Font font = fontOwner.getFont();
        return withTempGC(fontOwner.getDisplay(), new GcCallable<Integer>() {
            @Override
            public Integer call(GC gc) {
                gc.setFont(font);
                return gc.getFontMetrics().getHeight();
            }
        });
    }

    /**
     * Determines the row height using a standard SWT device and a non-standard font.
     * 
     * @param device - the SWT device e.g. screen.
     * @param font - the loaded SWT font to use (explicit instance).
     * @return the height of the font in pixels
     */
    public static int getRowHeight(Device device, final Font font) {
        return withTempGC(device, new GcCallable<Integer>() {
            @Override
            public Integer call(GC gc) {
                gc.setFont(font);
                return gc.getFontMetrics().getHeight();
            }
        });
    }

    /////////////////////
    // Split text into multiple lines to fit into the given bounds
    /////////////////////
    

    /**
     * Helper method to cut text into multiple lines, preferably breaking at whitespace.
     * 
     * @param gc - the graphics context for font measurement.
     * @param text - the text to cut into multiple lines.
     * @param width - a maximum limit on resulting line widths in pixels.
     * @return the resulting lines in order of appearance.
     */
    protected static String[] doSplitTextIntoLines(GC gc, String text, int width) {
        // Greedy wrap: for each line, find the longest prefix from idx that fits the width, then
        // back off to a whitespace break unless the rest of the text fits.
        List<String> lines = new ArrayList<String>();
        int idx = 0;
        while (idx < text.length()) {
            int goal = text.length();
            // Shrinks the candidate end one character at a time, measuring each prefix with the
            // GC's current font.
            for (; idx < goal; goal--) {
                String substring = text.substring(idx, goal);
                int curWidth = gc.stringExtent(substring).x;
                if (curWidth <= width || goal == idx + 1) {
                    // Backing off only happens when text remains after the prefix that fits; the
                    // final line is taken whole.
                    if (goal < text.length()) {
                        int origGoal = goal;
                        for (; goal > idx; goal--) {
                            // Scanning starts at the character just past the fitting prefix, so a
                            // space exactly at the boundary breaks there.
                            if (Character.isWhitespace(text.charAt(goal))) {
                                break; // found breaking point at whitespace
                            }
                        }
                        if (goal == idx) {
                            goal = origGoal;
                        }
                    }
                    lines.add(text.substring(idx, goal));
                    // Skips a whitespace break character. For example, "ab cd" at a width of four
                    // characters gives "ab", then "cd".
                    idx = goal < text.length() && Character.isWhitespace(text.charAt(goal)) ? goal + 1 : goal;
                    break;
                }
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Cuts a text into multiple lines that are no longer than a certain maximum text width in pixels.
     * 
     * @param fontOwner - the owner of the SWT GC created.
     * @param text - the multiple words possibly long long text to cut into multiple lines.
     * @param width - a maximum limit on resulting line lengths as measured by the font used.
     * 
     * @return - an array of resulting candidate lines in order of appearance.
     */
    public static String[] splitTextIntoLines(Control fontOwner, final String text, final int width) {
        final Font font = fontOwner.getFont();
        return withTempGC(fontOwner.getDisplay(), new GcCallable<String[]>() {
            @Override
            public String[] call(GC gc) {
                gc.setFont(font);
                return doSplitTextIntoLines(gc, text, width);
            }
        });
    }


    /**
     * Cuts a text into multiple lines that are no longer than a certain maximum text width in pixels.
     * 
     * @param device - the target device.
     * @param font - the loaded SWT font instance.
     * @param text - the multiple words possibly long long text to cut into multiple lines.
     * @param width - a maximum limit on resulting line lengths as measured by the font used.
     * 
     * @return - an array of resulting candidate lines in order of appearance.
     */
    public static String[] splitTextIntoLines(Device device, final Font font, final String text, final int width) {
        return withTempGC(device, new GcCallable<String[]>() {
            @Override
            public String[] call(GC gc) {
                gc.setFont(font);
                return doSplitTextIntoLines(gc, text, width);
            }
        });
    }

    /////////////////////
    // Resize a font
    /////////////////////
    

    /**
     * Utility function to resize a font, using the font data based method.
     * 
     * @param baseFont - original font.
     * @param height - new height to set.
     * @param style - applies a new style, if needed.
     * 
     * @return new font instance with the same font specification, but adapted size and/or style.
     */
    public static Font createResizedFont(Font baseFont, int height, int style) {
        // Heights below 1 are clamped to 1. On OSX 2 is then added, so 0 becomes 3.
        if (height < 1) {
            height = 1;
        }
        if (HostUtils.isOSX()) {
            height += 2;
        }

        // Every FontData entry gets the same new height and style, replacing the base style.
        FontData[] fds = baseFont.getFontData();
        for (FontData fd : fds) {
            fd.setHeight(height);
            fd.setStyle(style);
        }
        // The new font is allocated on the base font's device, and the caller must dispose it.
        return new Font(baseFont.getDevice(), fds);
    }
}
