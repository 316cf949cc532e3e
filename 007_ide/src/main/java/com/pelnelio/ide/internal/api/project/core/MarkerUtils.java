package com.pelnelio.ide.internal.api.project.core;

import java.util.Collection;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Utility class for converting markers to strings
 *
 */
public class MarkerUtils {

    /**
     * Format a marker into a string for output
     * 
     * @param marker
     * @return formatted marker text
     */
    public static String markerToString(IMarker marker) {
        // This check comes first because reading the type of a deleted marker would fail.
        if (!marker.exists()) {
            return "<deleted marker>"; //$NON-NLS-1$
        }

        String type;
        try {
            type = marker.getType();
        } catch (CoreException e) {
            // A placeholder keeps the output line intact when the type cannot be read.
            type = "<Failed to get marker type!>"; //$NON-NLS-1$
        }
        // The format is "resource: type: severity: message". A missing severity reads as 0, which
        // prints as SEVERITY_INFO, and a missing message prints as empty.
        return marker.getResource() + ": " + //$NON-NLS-1$
                type + ": " + //$NON-NLS-1$
                markerSeverity(marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO)) + ": " + //$NON-NLS-1$
                marker.getAttribute(IMarker.MESSAGE, ""); //$NON-NLS-1$
    }

    /**
     * The human-readable form of the severity flag
     * 
     * @param sev
     * @return
     */
    public static String markerSeverity(int sev) {
        switch (sev) {
        case IMarker.SEVERITY_INFO:
            return "SEVERITY_INFO"; //$NON-NLS-1$

        case IMarker.SEVERITY_WARNING:
            return "SEVERITY_WARNING"; //$NON-NLS-1$

        case IMarker.SEVERITY_ERROR:
            return "SEVERITY_ERROR"; //$NON-NLS-1$

        // Unknown severity values are printed as their number.
        default:
            return Integer.toString(sev);
        }
    }

    /**
     * Format a collection of markers into a string for output
     * 
     * @param markers
     * @return formatted marker text
     */
    public static String markersToString(Collection<IMarker> markers) {
        // Each marker line ends with '\n', and an empty collection gives "".
        StringBuilder sb = new StringBuilder();
        for (IMarker marker : markers) {
            sb.append(markerToString(marker)).append('\n');
        }
        return sb.toString();
    }
}
