package com.pelnelio.ide.internal.bugreport.core.bugreport;

import com.pelnelio.ide.internal.api.core.FileUtils.FileGroup;
import com.pelnelio.ide.internal.api.platform.core.BugReportArchive;
import com.pelnelio.ide.internal.bugreport.core.Activator;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes the description together with the IDE's log archive into a zip file; no account, no network.
 */
public class LocalBugReportService implements IBugReportService {

	private String description;
	private String username;
	private String password;
	private String file;

	@Override
	public void setDescription(String desc) {
		this.description = desc;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Writing a file needs no controller.
	 */
	@Override
	public void setController(Object controller) {
	}

	@Override
	public void setUserAccount(String u, String p) {
		this.username = u;
		this.password = p;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getUsername() {
		return username;
	}

	/**
	 * The zip file that execute writes.
	 */
	public void setFile(String path) {
		this.file = path;
	}

	/**
	 * Writes the logs of "Collect Logs for a Bug Report" and report/description.txt into the file.
	 */
	@Override
	public IStatus execute(IProgressMonitor monitor) {
		try {
			File dir = Files.createTempDirectory("bugreport").toFile();
			dir.deleteOnExit();
			File desc = new File(dir, "description.txt");
			desc.deleteOnExit();
			Files.writeString(desc.toPath(), description == null ? "" : description);

			BugReportArchive archive = new BugReportArchive();
			archive.addAnonymousFileGroups();
			FileGroup report = new FileGroup(dir, "report");
			report.addFile(desc);
			archive.addFileGroup(report);
			archive.writeArchive(file);
			return Status.OK_STATUS;
		} catch (Exception e) {
			return new Status(IStatus.ERROR, Activator.ID, "Could not write the bug report to " + file, e);
		}
	}

}
