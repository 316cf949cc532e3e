/*
 * Builds an archive from the agent-log group and the crash-log group of a scratch installation,
 * then checks which entries the zip holds. The osgi.install.area system property is pointed at a
 * temporary folder and restored afterwards, so later tests in the same JVM see the old value.
 */
package com.pelnelio.ide.internal.api.platform.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The archive picks the agent logs and the JVM crash logs out of the installation folder and
 * zips them under their group names.
 */
public class BugReportArchiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldInstallArea;

	@Before
	public void setUp() {
		// Null when the property was not set, and tearDown handles that case on its own.
		oldInstallArea = System.getProperty("osgi.install.area");
	}

	@After
	public void tearDown() {
		if (oldInstallArea == null) {
			// System.setProperty rejects a null value, so an unset property must be cleared
			// instead.
			System.clearProperty("osgi.install.area");
		} else {
			System.setProperty("osgi.install.area", oldInstallArea);
		}
	}

	private static void touch(File dir, String name) throws IOException {
		dir.mkdirs();
		try (FileOutputStream os = new FileOutputStream(new File(dir, name))) {
			// Each file holds its own name, which lets the test compare an entry's content with
			// its name.
			os.write(name.getBytes());
		}
	}

	@Test
	public void writesAgentAndCrashLogs() throws Exception {
		File install = tmp.newFolder("install");
		File tcf = new File(install, "common/tcf");
		// Beside the two expected agent logs sit a backup copy and a file with no extension, and
		// beside the crash log sits a .txt file; the test expects the archive to leave out all
		// three.
		touch(tcf, "siagent_log_1.txt");
		touch(tcf, "siagent_traffic.txt");
		touch(tcf, "siagent_log_1.txt.bak");
		touch(tcf, "siagent");
		touch(install, "hs_err_pid42.log");
		touch(install, "hs_err_pid42.txt");
		System.setProperty("osgi.install.area", install.toURI().toString());

		BugReportArchive archive = new BugReportArchive();
		archive.addFileGroup(archive.getAgentLogs());
		archive.addFileGroup(archive.getCrashLogs());
		File zip = new File(tmp.getRoot(), "report.zip");
		archive.writeArchive(zip.getPath());

		List<String> names = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(zf.entries())) {
				names.add(e.getName());
			}
			assertEquals("siagent_traffic.txt",
					new String(zf.getInputStream(zf.getEntry("agent/siagent_traffic.txt")).readAllBytes()));
		}
		// Sorted because the test makes no claim about entry order.
		Collections.sort(names);
		assertEquals(List.of("agent/siagent_log_1.txt", "agent/siagent_traffic.txt", "jreCrashes/hs_err_pid42.log"), names);
	}
}
