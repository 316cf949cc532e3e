package com.pelnelio.ide.internal.api.installer.core.idepreferences;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.WinRegistry;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Stores and enumerates IDE Perferences.
 *
 */
public class IDEPreferenceManager extends IDEPreferenceTypes {

    /**
     * Preference key holding the chosen IDE id (one of the IDE_* values) in the
     * configuration-scope node of this bundle.
     */
    public static final String P_IDE_PREFERENCE = "PrefIDEPreferencePage.IDE_PREFERENCE";

    /**
     * Transient simple object to hold data about an IDE
     */
    public static class IDE {

        private String id;
        private String label;
        private IPath executablePath;

        /**
         * C'tor
         *
         * @param id
         * @param label
         * @param executablePath
         */
        public IDE(String id, String label, IPath executablePath) {
            this.id = id;
            this.label = label;
            this.executablePath = executablePath;
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @return the label
         */
        public String getLabel() {
            return label;
        }

        /**
         * @return the executablePath
         */
        public IPath getExecutablePath() {
            return executablePath;
        }

        /**
         * Equality and hash use only the id, so IDE objects with the same id but different labels
         * or paths are equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            IDE other = (IDE)obj;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return label;
        }



    }

    /**
     * Extracts the executable from a shell open command, with or without quotes
     */
    private static final Pattern OPEN_COMMAND_PATTERN = Pattern.compile("\"?((?<=\")[^\"]*+|[^\" ]*+)\"? .*");
    /**
     * Prefixed to each key, so reading under HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER gives the
     * machine or per-user file class registrations.
     */
    private static final String CLASSES_ROOT = "SOFTWARE\\Classes\\";
    /**
     * Shell open command of the file association; its data is the command line that starts the
     * IDE.
     */
    private static final String KEIL_OPEN_COMMAND = "UVPROJXFILE\\Shell\\open\\command";
    private static final String IAR_OPEN_COMMAND = "IARIDE.Workspace\\shell\\open\\command";

    public static final String P_LAUNCHER_PREFERENCE = "PrefIDEPreferencePage.LAUNCHER_PREFERENCE";
    public static final String LAUNCHER_OPEN_NEW = "openNew";
    public static final String LAUNCHER_OPEN_SAME = "openSame";

    public static final String P_PERSPECTIVE_LAUNCHER_PREFERENCE = "PrefIDEPreferencePage.PERSPECTIVE_LAUNCHER_PREFERENCE";

    public static final String LAUNCHER_PERSPECTIVE_SWITCH = "switch";
    public static final String LAUNCHER_PERSPECTIVE_USELAST = "useLast"; // use last perspective

    /**
     * Created on first use and then reused, so each getter returns the same instance on later
     * calls.
     */
    private static IDE builtInIDE;
    private static IDE noneIDE;

    /**
     * Returns the IDEs that were detected in the system.
     *
     * @return a list of detected IDEs
     */
    public static List<IDE> getDetectedIDEs() {
        // The built-in IDE is always first. Keil and IAR are added only on Windows, only when the
        // registry entry is readable, and only when the expected toolchain folder exists next to
        // the executable.
        List<IDE> ides = new ArrayList<IDE>();
        ides.add(getBuiltInIDE());

        if (HostUtils.isWindows()) {
            String openCommand = readRegistryKey(WinRegistry.HKEY_LOCAL_MACHINE, KEIL_OPEN_COMMAND, "");
            // Null means the key was missing or unreadable, and readRegistryKey has already logged
            // it.
            if (openCommand != null) {
                IPath keilPath = getPathFromOpenCommand(openCommand);

                // Walks up from the executable, e.g. C:/K/UV4/UV4.exe -> C:/K -> C:/K/ARM.
                if (keilPath.removeLastSegments(2).append("ARM").toFile().exists()) {
                    ides.add(new IDE(IDE_KEIL, "Keil \u00B5Vision", keilPath));
                }
            }

            openCommand = readRegistryKey(WinRegistry.HKEY_CURRENT_USER, IAR_OPEN_COMMAND, "");
            if (openCommand != null) {
                IPath iarPath = getPathFromOpenCommand(openCommand);

                // Three segments up, e.g. X/common/bin/ide.exe -> X -> X/arm.
                if (iarPath.removeLastSegments(3).append("arm").toFile().exists()) {
                    ides.add(new IDE(IDE_IAR, "IAR Embedded Workbench", iarPath));
                }
            }
        }
        return ides;
    }

    private static IPath getPathFromOpenCommand(String openCommand) {
        // An optional quote, the text up to the closing quote (or up to the first space when
        // unquoted), then a space and the
        // arguments. For example, "C:/A B/x.exe" "%1" gives C:/A B/x.exe. A command with no space
        // after the executable does not match and gives Path.EMPTY.
        Matcher matcher = OPEN_COMMAND_PATTERN.matcher(openCommand);
        if (matcher.matches()) {
            return Path.fromOSString(matcher.group(1));
        }
        return Path.EMPTY;
    }

    /**
     * Return the built-in IDE definition
     *
     * @return
     */
    public static IDE getBuiltInIDE() {
        if (builtInIDE == null) {
            builtInIDE = new IDE(IDE_SIMPLICITY, "Built-in IDE", null);
        }
        return builtInIDE;
    }

    /**
     * Return the built-in No IDE definition
     *
     * @return
     */
    public static IDE getNoneIDE() {
        if (noneIDE == null) {
            noneIDE = new IDE(IDE_NONE, "None", null);
        }
        return noneIDE;
    }

    /**
     * Any failure is logged and turned into null, so detection carries on without that IDE.
     */
    private static String readRegistryKey(int hKey, String key, String value) {
        try {
            return WinRegistry.readString(hKey, CLASSES_ROOT + key, value);
        } catch (Exception e) {
            Activator.reporter.logError(MessageFormat.format("Could not read registry key: {0}", key), e);
        }
        return null;
    }

    /**
     * Checks if the user has set a preference for the IDE. Reads the
     * preference store directly, since the preferred IDE falls back to a
     * default when the preference hasn't been set.
     *
     * @return <code>true</code> if the user has set the IDE preference
     */
    public static boolean hasIDEPreference() {
        IEclipsePreferences preferences = getPreferences();
        // Uses a null default so an unset value can be told apart; getPreferredIDE cannot do this
        // because it defaults to the built-in IDE.
        String ideId = preferences.get(P_IDE_PREFERENCE, null);

        if (ideId != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the preferred IDE.
     *
     * @return the preferred IDE
     */
    public static IDE getPreferredIDE() {
        IEclipsePreferences preferences = getPreferences();
        // default to the built-in IDE
        String ideId = preferences.get(P_IDE_PREFERENCE, IDE_SIMPLICITY);

        // None is checked first because it never appears in the detected list.
        if (IDE_NONE.equals(ideId)) {
            return getNoneIDE();
        }

        // Detection reads the registry again on every call. A stored id that is not detected now,
        // e.g. keil on a non-Windows host, falls back to the built-in IDE.
        for (IDE ide : getDetectedIDEs()) {
            if (ideId.equals(ide.getId())) {
                return ide;
            }
        }
        return getBuiltInIDE();
    }

    /**
     * Sets the preferred IDE. Setting the preferred IDE to <code>null</code>
     * will set it to NONE.
     *
     * @param preferredIDE the preferred IDE
     */
    public static void setPreferredIDE(IDE preferredIDE) {
        IEclipsePreferences preferences = getPreferences();
        // A null argument is stored as IDE_NONE.
        preferences.put(P_IDE_PREFERENCE, preferredIDE == null ? IDE_NONE : preferredIDE.getId());

        try {
            // The put has already updated the node; a flush failure is only logged.
            preferences.flush();
        } catch (BackingStoreException e) {
            Activator.reporter.logError("failed to persist preferences", e);
        }
    }

    /**
     * If true the tools will launch in a new window else will launch in the
     * same window.
     *
     * @return
     */
    public static boolean launchToolsInNewWindow() {
        IEclipsePreferences preferences = getPreferences();
        // Unset, or any value other than openNew, means the same window.
        String launchPreference = preferences.get(P_LAUNCHER_PREFERENCE, LAUNCHER_OPEN_SAME);

        if (LAUNCHER_OPEN_NEW.equals(launchPreference)) {
            return true;
        }
        return false;
    }

    /**
     * If true the build tools will switch to the IDE's perspective. If false
     * the build tools will switch to the last perspective used by build tools
     * (which if first time is the IDE's)
     *
     * @return
     */
    public static boolean switchToIDEPerspective() {
        // The stored choice is read only after the first-time install is complete, or in a PDE
        // launch with p2 installation disabled. Otherwise the switch is forced. When read but
        // unset, it defaults to useLast, which returns false.
        if (P2InstallerUtils.isFirstTimeInstallComplete()
                || (DevModeUtils.isPlatformPDELaunch() && P2InstallerUtils.isP2InstallationDisabled())) {
            IEclipsePreferences preferences = getPreferences();
            String launchPreference = preferences.get(P_PERSPECTIVE_LAUNCHER_PREFERENCE, LAUNCHER_PERSPECTIVE_USELAST);

            if (LAUNCHER_PERSPECTIVE_SWITCH.equals(launchPreference)) {
                return true;
            }
            return false;
        }
        // on first time install we need to force perspective switch
        return true;
    }

    /**
     * Gets the Preference Node ID.
     *
     * @return the Preference Node ID
     */
    public static String getPrefNodeId() {
        return Activator.getContext().getBundle().getSymbolicName();
    }

    /**
     * Gets the preferences.
     *
     * @return the preferences
     */
    public static IEclipsePreferences getPreferences() {
        // Configuration scope is shared by every workspace that uses this installation.
        return ConfigurationScope.INSTANCE.getNode(getPrefNodeId());
    }
}
