/*
 * Rewrites three properties of the newest profile to relative values: the configuration folder to
 * configuration/<name>, the install folder to . and the p2 cache to common, then saves the file
 * compressed.
 */
package com.pelnelio.ide.internal.api.installer.core.postinstallactions;

import java.io.File;

public class FixProfile extends AbstractProfileFixer {

    private String configDir;

    /**
     * C'tor
     * @param profileDir
     * @throws Exception
     */
    public FixProfile(File profileDir) throws Exception {
        super(profileDir);
        // replaceFirst takes a regex; for a directory named eclipse.profile this gives eclipse.
        configDir = profileDir.getName().replaceFirst("\\.profile", "");
    }

    public void fix() throws Exception {
        String contents = getProfileContents();

        // replace: <property name='org.eclipse.equinox.p2.configurationFolder' value='/path/to/os/config'
        String regex = "(<property name='org.eclipse.equinox.p2.configurationFolder' value=')(.*)'";
        // $1 keeps the name and value=' prefix; the greedy (.*) runs to the last quote on that
        // line, and only the first match is changed.
        contents = contents.replaceFirst(regex, "$1configuration/" + configDir + "'");

        // replace: <property name='org.eclipse.equinox.p2.installFolder' value='.'
        regex = "(<property name='org.eclipse.equinox.p2.installFolder' value=')(.*)'";
        contents = contents.replaceFirst(regex, "$1.'");

        // replace: <property name='org.eclipse.equinox.p2.cache' value='common'
        regex = "(<property name='org.eclipse.equinox.p2.cache' value=')(.*)'";
        contents = contents.replaceFirst(regex, "$1common'");

        saveChanges(contents);
    }
}
