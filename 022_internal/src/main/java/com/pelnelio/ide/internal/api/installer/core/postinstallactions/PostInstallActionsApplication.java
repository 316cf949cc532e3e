package com.pelnelio.ide.internal.api.installer.core.postinstallactions;

import java.io.File;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Headless application that rewrites install-specific paths in the launcher ini, config.ini and p2
 * profile into paths relative to the install directory.
 */
public class PostInstallActionsApplication implements IApplication {

    /**
     * Arguments take the form -installation=<dir> and -profile=<name>, matched by prefix.
     */
    public static final String ARG_INSTALLATION_DIRECTORY = "-installation";
    public static final String ARG_PROFILE = "-profile";

    protected File installDir;
    protected String profile; // e.g. eclipse

    @Override
    public Object start(IApplicationContext context) throws Exception {
        try {
            // If an option is given twice, the later value wins.
            for (String arg : getArguments(context)) {
                if (arg.startsWith(ARG_INSTALLATION_DIRECTORY)) {
                    installDir = new File(getArgumentValue(arg));
                } else if (arg.startsWith(ARG_PROFILE)) {
                    profile = getArgumentValue(arg);
                }
            }
            // Exit codes: 1 no installation argument, 2 installation is not an existing directory,
            // 3 no profile argument, 4 any exception, including a malformed argument or a failed
            // fix.
            if (installDir == null) {
                System.err.println("Expected " + ARG_INSTALLATION_DIRECTORY + " argument");
                return new Integer(1);
            }
            if (!installDir.exists() || !installDir.isDirectory()) {
                System.err.println("Installation directory " + installDir.getAbsolutePath() + " does not exist");
                return new Integer(2);
            }
            if (profile == null) {
                System.err.println("Expected " + ARG_PROFILE + " argument");
                return new Integer(3);
            }

            // Runs the launcher ini, config.ini and profile fixes in that order. The first failure
            // stops the rest, and files already rewritten stay rewritten.
            runActions(context);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return new Integer(4);
        }
        System.out.println("Post-install actions completed successfully");
        return EXIT_OK;
    }

    @Override
    public void stop() {
    }

    /**
     * Return the command line arguments
     * @param context
     * @return the command line arguments
     */
    protected String[] getArguments(IApplicationContext context) {
        // application.args is where IApplicationContext puts the command-line arguments passed to
        // the application.
        return (String[]) context.getArguments().get("application.args");
    }

    /**
     * Gets the argument value String.
     * @param arg
     * @return The argument value portion of an arg=value pair
     * @throws Exception
     */
    protected String getArgumentValue(String arg) throws Exception {
        // Exactly one '=' is required, e.g. -profile=eclipse -> eclipse. A value containing '=' or
        // left empty is rejected.
        String[] split = arg.split("=");
        if (split.length != 2) {
            throw new Exception("Argment " + arg + " not in the expected format (arg=value)");
        }
        return split[1];
    }

    /**
     * Get the launcher ini file
     * @return the launcher ini file
     */
    protected File getLauncherIniFile() {
        // e.g. profile eclipse -> <install>/eclipse.ini.
        return new File(installDir, profile + ".ini");
    }

    /**
     * Get the config ini file
     * @return the config ini file
     */
    protected File getConfigIniFile() {
        return new File(installDir, "configuration/" + profile + "/config.ini");
    }

    /**
     * Get the profile directory
     * @return the profile directory
     */
    protected File getProfileDirectory() {
        // Directory named <profile>.profile that holds the *.profile.gz files read by
        // AbstractProfileFixer.
        return new File(installDir, "common/p2/org.eclipse.equinox.p2.engine/profileRegistry/" + profile + ".profile");
    }

    /**
     * Run all post-install actions
     * @param context
     * @throws Exception
     */
    public void runActions(IApplicationContext context) throws Exception {

        // fix the launcher .ini file
        new FixLauncherIni(getLauncherIniFile()).fix();

        // fix the configuration/<profile>/config.ini file
        new FixConfigIni(getConfigIniFile()).fix();

        // fix the common/p2/org.eclipse.equinox.p2.engine/profileRegistry/*.profile file
        new FixProfile(getProfileDirectory()).fix();
    }
}
