/*
 * Runs GnuToolchainDetector's full scan on folders built in a temporary directory, after
 * BundlesTestSetup has set up the registry and Activator fields once. Most tools are shell scripts
 * written into tc/bin, so each test controls what --version prints and whether it exits 0. One
 * test links the machine's /usr/bin/gcc and is skipped where that file cannot run. The cases are a
 * native compiler found under deep/gnu, a cross compiler's prefix and version, a compiler that
 * fails and a folder with no compiler.
 */
package com.pelnelio.ide.internal.toolchain.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Version;

/**
 * A toolchain is found in a folder the user adds from its bin/[prefix-]gcc compiler.
 */
public class GnuToolchainDetectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		BundlesTestSetup.ensure();
	}

	/**
	 * Hands the folder to detectDescriptors under the key fullScanLocation and returns the
	 * descriptors it reports.
	 */
	private static IToolchainDescriptor[] detect(File folder) throws Exception {
		return new GnuToolchainDetector().detectDescriptors(
				Collections.<String, Object> singletonMap("fullScanLocation", folder), new NullProgressMonitor());
	}

	private File tool(String name, String script) throws Exception {
		File bin = new File(tmp.getRoot(), "tc/bin");
		bin.mkdirs();
		File file = new File(bin, name);
		// The #!/bin/sh line lets the file run as a script. setExecutable is needed because
		// findCompiler skips files that cannot execute.
		Files.write(file.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes());
		file.setExecutable(true);
		return file;
	}

	@Test
	public void theMachinesGccIsFoundUnderAFolderThatHoldsBinGcc() throws Exception {
		File gcc = new File("/usr/bin/gcc");
		assumeTrue(gcc.canExecute());
		File bin = new File(tmp.getRoot(), "deep/gnu/bin");
		bin.mkdirs();
		Files.createSymbolicLink(new File(bin, "gcc").toPath(), gcc.toPath());

		IToolchainDescriptor[] found = detect(tmp.getRoot());

		assertEquals(1, found.length);
		IToolchainDescriptor tc = found[0];
		// The expected version comes from the same gcc's -dumpfullversion (e.g. 12.2.0), so the
		// test holds for any installed gcc. The id is the unversioned id, then ":" and that
		// version.
		String dumped = new String(new ProcessBuilder("/usr/bin/gcc", "-dumpfullversion").start().getInputStream().readAllBytes()).trim();
		assertEquals(new Version(dumped), tc.getVersion());
		assertEquals("com.pelnelio.ide.toolchain.core.gnu.gcc:" + dumped, tc.getId());
		assertEquals(bin.getParentFile().toURI(), tc.getProperty("installationPath"));
		assertEquals("bin/gcc", tc.getProperty("toolExecutablePath"));
		assertEquals("gcc", tc.getProperty("vendor"));
	}

	@Test
	public void aCrossCompilerGivesItsPrefixAndTheVersionOutsideTheParentheses() throws Exception {
		// The detector removes each parenthesised part before matching, so 10.3-2021.10 is never
		// seen and 10.3.1 is the first version found. The prefix arm-none-eabi- gives the id's
		// compiler name arm-none-eabi-gcc.
		tool("arm-none-eabi-gcc", "echo 'arm-none-eabi-gcc (GNU Arm Embedded Toolchain 10.3-2021.10) 10.3.1 20210824 (release)'");
		tool("arm-none-eabi-as", "echo 'GNU assembler (GNU Arm Embedded Toolchain 10.3-2021.10) 2.36.1.20210621'");

		IToolchainDescriptor[] found = detect(tmp.getRoot());

		assertEquals(1, found.length);
		assertEquals("com.pelnelio.ide.toolchain.core.gnu.arm-none-eabi-gcc:10.3.1", found[0].getId());
		assertEquals("bin/arm-none-eabi-gcc", found[0].getProperty("toolExecutablePath"));
		// Only a tool whose name contains gcc sets the version, but the assembler's output line is
		// expected to reach the description.
		assertTrue(found[0].getDescription(), found[0].getDescription().contains("GNU assembler"));
	}

	@Test
	public void aFolderWhoseCompilerDoesNotRunHoldsNoToolchain() throws Exception {
		// The script exits 1, so an error status is recorded and no version is set;
		// detectInDirectory then adds no toolchain.
		tool("gcc", "exit 1");
		assertEquals(0, detect(tmp.getRoot()).length);
	}

	@Test
	public void aFolderWithoutACompilerHoldsNoToolchain() throws Exception {
		tool("ld", "echo 'GNU ld 2.40'");
		// gcc-notes.txt neither equals gcc nor ends in -gcc, and it is not executable, so
		// findCompiler finds no compiler in a bin that holds only ld.
		new File(tmp.getRoot(), "tc/bin/gcc-notes.txt").createNewFile();
		assertEquals(0, detect(tmp.getRoot()).length);
	}
}
