/*
 * Runs a one-time startup task in a background job. The job reads the URL stored in a bundled data
 * file and opens that URL, but only when the install came from offline sites. State is kept in the
 * configuration-scope preference node named after this class. The "offline" key stores an
 * OFFLINE_STATUS ordinal, so the offline check happens once. The "done" key becomes true after a
 * successful read, so every later startup returns early. A failed read leaves "done" unset, so the
 * read is tried again on the next startup.
 */
package com.pelnelio.ide.internal.ui;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.api.ui.internationalization.Messages;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IStartup;
import org.osgi.service.prefs.BackingStoreException;

/**
 * <p>
 * The data file is a small text file containing the URL to call.
 * <p>
 * On startup, if the install was done from offline install sites, the URL is read once. After a successful read,
 * no further calls are made.
 * 
 */
public class CallHome implements IStartup {

    private static final String PREF_DONE = "done"; //$NON-NLS-1$
    private static final String PREF_OFFLINE = "offline"; //$NON-NLS-1$

    /**
     * Stored in preferences by ordinal (0, 1, 2), so reordering the constants would change the
     * meaning of values already saved.
     */
    private enum OFFLINE_STATUS {
        NOT_CHECKED, NOT_OFFLINE, IS_OFFLINE;
    }

    private class CallHomeJob extends Job {

        public CallHomeJob() {
            super(Messages.getString("CallHome.textStartupTasks")); //$NON-NLS-1$ 
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            IEclipsePreferences preferences = ConfigurationScope.INSTANCE.getNode(CallHome.class.getName());
            if (preferences != null) {
                if (preferences.getBoolean(PREF_DONE, false)) {
                    return Status.OK_STATUS;
                }

                // A missing key yields NOT_CHECKED's ordinal 0, which is the state of a first run.
                int offlineStatus = preferences.getInt(PREF_OFFLINE, OFFLINE_STATUS.NOT_CHECKED.ordinal());
                if (offlineStatus == OFFLINE_STATUS.NOT_CHECKED.ordinal()) {
                    // Only check offline status once
                    offlineStatus = SLSP2UpdateSites.hasOfflineInstallSites ? OFFLINE_STATUS.IS_OFFLINE.ordinal()
                            : OFFLINE_STATUS.NOT_OFFLINE.ordinal();
                    preferences.putInt(PREF_OFFLINE, offlineStatus);

                    try {
                        // Flushing persists the decision right away; a failure is only logged and
                        // the job goes on with the in-memory value.
                        preferences.flush();
                    } catch (BackingStoreException e) {
                        Activator.reporter.logError("CallHome could not store offline status", e); //$NON-NLS-1$
                    }
                }

                // A NOT_OFFLINE result ends every run here without reading anything.
                if (offlineStatus == OFFLINE_STATUS.IS_OFFLINE.ordinal()) {
                    boolean read = tryReadFile();
                    if (read) {
                        // Mark preferences done
                        preferences.putBoolean(PREF_DONE, true);
                        try {
                            preferences.flush();
                        } catch (BackingStoreException e) {
                            Activator.reporter.logError("CallHome could not store done reading", e); //$NON-NLS-1$
                        }
                    }
                }
            }
            // The job reports OK whatever happened; failures show up only in the log.
            return Status.OK_STATUS;
        }
    }

    @Override
    public void earlyStartup() {
        Job job = new CallHomeJob();
        // earlyStartup already runs off the UI thread; the job additionally lets the network read
        // run with a progress entry, without holding up the other startup contributions.
        job.schedule();
    }

    public boolean tryReadFile() {
        // Read the data file
        URL resource = Activator.getContext().getBundle().getResource("data/callhome_url.txt"); //$NON-NLS-1$
        try {
            // If the bundle lacks the data file, resource is null and this throws; the exception
            // is caught below and the method returns false.
            String path = URIUtils.resolveURIPath(resource.toURI());
            // The whole file content, decoded with the platform default charset, is used as the
            // URL text as is.
            URL url = new URL(new String(FileUtils.readFileContents(new File(path), null)));
            URLConnection urlConnection = url.openConnection();
            InputStream is = urlConnection.getInputStream();
            FileUtils.readInputStreamContentsAndClose(is, null); // The output is ignored; the stream is just read and closed.
            System.out.println("CallHome read file at url: " + url.toExternalForm());
            return true;
        } catch (Exception e) {
            // Proxy is not set properly, etc
            Activator.reporter.logError("CallHome could not read file", e); //$NON-NLS-1$
        }
        return false;
    }
}
