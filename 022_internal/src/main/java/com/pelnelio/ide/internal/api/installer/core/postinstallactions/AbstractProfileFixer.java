/*
 * Finds the newest gzipped p2 profile in a profile directory and lets subclasses read it as one
 * UTF-8 string and write an edited string back to that same file. The constructor picks the file
 * once and throws when the directory or every profile is missing; subclasses then call
 * getProfileContents, change the text and pass the result to saveChanges.
 */
package com.pelnelio.ide.internal.api.installer.core.postinstallactions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AbstractProfileFixer {

    private File profile;

    /**
     * C'tor
     * @param profileDir
     * @throws Exception
     */
    public AbstractProfileFixer(File profileDir) throws Exception {
        // Checked first because File.list returns null for a path that is not a directory.
        if (!profileDir.exists() || !profileDir.isDirectory()) {
            throw new Exception("profile directory " + profileDir.getAbsolutePath() + " does not exist");
        }
        // use the newest profile file, the one p2 reads: the names are timestamps, so the longest, then the greatest
        String[] profiles = profileDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lower-casing makes the suffix test case-insensitive, so X.PROFILE.GZ also
                // counts.
                return name.toLowerCase().endsWith(".profile.gz");
            }
        });
        if (profiles == null || profiles.length == 0) {
            throw new Exception("no profile found in " + profileDir);
        }
        // For example, with 9.profile.gz and 10.profile.gz, plain string order puts 10 first, but
        // sorting by length first puts it last, so it is the one picked.
        Arrays.sort(profiles, Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        profile = new File(profileDir, profiles[profiles.length - 1]);
    }

    /**
     * Return the contents of the profile file
     * @return
     * @throws Exception
     */
    protected String getProfileContents() throws Exception {
        InputStream in = new GZIPInputStream(new FileInputStream(profile));
        byte[] bytes = readInputStreamContents(in);
        return new String(bytes, "UTF-8");
    }

    /**
     * Save the modified profile
     * @param contents
     * @throws Exception
     */
    protected void saveChanges(String contents) throws Exception {
        // FileOutputStream truncates the existing profile; close writes the gzip trailer, without
        // which the file could not be read back.
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(profile));
        out.write(contents.getBytes("UTF-8"));
        out.close();
    }

    private byte[] readInputStreamContents(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int len;
            // Caps the total copied at Integer.MAX_VALUE bytes; the loop ends when read returns -1
            // at the end of the stream.
            int left = Integer.MAX_VALUE;
            while (left > 0 && (len = is.read(buffer)) >= 0) {
                len = Math.min(len, left);
                bos.write(buffer, 0, len);
                left -= len;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return bos.toByteArray();
    }
}
