package com.pelnelio.ide.internal.api.installer.core.idepreferences;

/**
 * Container class to get to the symbolic IDE types more readably.
 *
 */
public class IDEPreferenceTypes {

    /**
     * The built-in IDE
     */
    public static final String IDE_SIMPLICITY = "simplicity";

    /**
     * No IDE
     */
    public static final String IDE_NONE = "none";

    /**
     * Keil uVision
     */
    public static final String IDE_KEIL = "keil";

    /**
     * IAR Embedded Workbench
     */
    public static final String IDE_IAR = "iar";

}
