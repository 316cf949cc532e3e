// Stand-in for the device manager library's DeviceManagerLog (com.pelnelio.foundation): a small rolling
// text log of what the device manager and its locators do, kept beside the device manager's storage.
package com.pelnelio.foundation.device;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DeviceManagerLog {

	private static final String LOG_NAME = "deviceManager.log"; //$NON-NLS-1$
	private static final String BACKUP_NAME = "deviceManager.log.bak"; //$NON-NLS-1$
	private static final long MAX_SIZE = 1024 * 1024;

	private DeviceManagerLog() {
	}

	public static File getPrimaryLogFile() {
		return new File(DeviceManager.storageDirectory(), LOG_NAME);
	}

	public static File getBackupLogFile() {
		return new File(DeviceManager.storageDirectory(), BACKUP_NAME);
	}

	/** Appends a line; when the log passes its size limit it becomes the backup and a new log is begun. */
	public static synchronized void log(String message, Throwable t) {
		File log = getPrimaryLogFile();
		log.getParentFile().mkdirs();
		if (log.length() > MAX_SIZE) {
			File bak = getBackupLogFile();
			bak.delete();
			log.renameTo(bak);
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message); //$NON-NLS-1$ //$NON-NLS-2$
			if (t != null) {
				t.printStackTrace(out);
			}
		} catch (IOException e) {
			// the log is best effort
		}
	}

	public static void log(String message) {
		log(message, null);
	}
}
