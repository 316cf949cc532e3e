/*
 * Replaces the install path in a launcher .ini with ./, taking the path from the line right after
 * the first line starting with -install. fix then rewinds the reader, reads the file with one read
 * call and writes back the text with every occurrence of that path replaced, so -install followed
 * by /opt/x becomes -install followed by ./.
 */
package com.pelnelio.ide.internal.api.installer.core.postinstallactions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class FixLauncherIni {

    private static final String INSTALL_OPTION = "-install";
    private File iniFile;

    /**
     * C'tor
     * @param iniFile
     */
    public FixLauncherIni(File iniFile) {
        this.iniFile = iniFile;
    }

    public void fix() throws Exception {
        if (!iniFile.exists()) {
            throw new Exception("ini file " + iniFile.getAbsolutePath() + " does not exist");
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(iniFile));
            // Marks the start so reset can rewind once the scan has read past it.
            reader.mark((int) iniFile.length());
            String line;
            String installPath = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(INSTALL_OPTION)) {
                    // If -install is the last line, readLine returns null and the check below
                    // throws.
                    installPath = reader.readLine();
                    break;
                }
            }
            if (installPath == null) {
                throw new Exception("No " + INSTALL_OPTION + " found in " + iniFile.getAbsolutePath());
            }
            long size = iniFile.length();
            char[] contents = new char[(int) size];
            reader.reset();
            int count = reader.read(contents);
            String newContents = new String(contents, 0, count);

            newContents = newContents.replace(installPath, "./");

            PrintWriter writer = new PrintWriter(iniFile);
            writer.write(newContents);
            writer.close();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
