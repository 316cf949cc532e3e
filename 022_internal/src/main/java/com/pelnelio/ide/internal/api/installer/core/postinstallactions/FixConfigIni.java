/*
 * Points the p2 data area in a config.ini at a path relative to the configuration directory. fix
 * scans for the first line starting with eclipse.p2.data.area, rewinds the same reader to the
 * start, reads the whole file, swaps that line's text for the new setting and overwrites the file;
 * it throws when the file or the key is missing.
 */
package com.pelnelio.ide.internal.api.installer.core.postinstallactions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class FixConfigIni {

    private static final String P2_DATA_AREA = "eclipse.p2.data.area";
    private File iniFile;

    /**
     * C'tor
     * @param iniFile
     */
    public FixConfigIni(File iniFile) {
        this.iniFile = iniFile;
    }

    public void fix() throws Exception {
        if (!iniFile.exists()) {
            throw new Exception("ini file " + iniFile.getAbsolutePath() + " does not exist");
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(iniFile));
            // Marks the start with a limit of the file length so the reset below can rewind after
            // the scan has read past it.
            reader.mark((int) iniFile.length());
            String line;
            String lineToReplace = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(P2_DATA_AREA)) {
                    lineToReplace = line;
                    break;
                }
            }
            if (lineToReplace == null) {
                throw new Exception("No " + P2_DATA_AREA + " found in " + iniFile.getAbsolutePath());
            }
            long size = iniFile.length();
            char[] contents = new char[(int) size];
            reader.reset();
            int count = 0;
            int n;
            // A single read may return fewer chars than asked, so reading repeats until the array
            // is full or the stream ends; count is what was actually read.
            while (count < contents.length && (n = reader.read(contents, count, contents.length - count)) != -1) {
                count += n;
            }
            String newContents = new String(contents, 0, count);

            // replace changes every occurrence of the exact line text.
            newContents = newContents.replace(lineToReplace, "eclipse.p2.data.area=@config.dir/../../common/p2/");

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
