/*
 * Launches real sh processes through HostProcessLauncherFactory and checks what
 * ProcessLauncherUtils reads back: the exit code, both output streams, environment edits, and
 * decoding when a UTF-8 character or a CR LF pair falls across separate reads. Each test needs a
 * POSIX shell and is skipped on Windows.
 */
package com.pelnelio.ide.internal.api.process.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils.LaunchResults;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assume;
import org.junit.Test;

public class HostProcessLaunchTest {

	@Test
	public void launchReadsBothStreamsExitCodeAndEnvironment() throws Exception {
		Assume.assumeFalse(HostUtils.isWindows());
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		IEnvironmentModifierBlock env = factory.getDefaultEnvironmentModifierBlock();
		env.define("LAUNCH_TEST_VALUE", "from block");
		// ${HOME-unset} prints unset only when HOME is absent, not when it is empty, so the
		// expected output shows the variable was removed rather than blanked.
		env.undefine("HOME");
		ProcessLauncherParameters params = ProcessLauncherParameters.create(
				CommandLineArguments.createFromHostCommandLine("sh -c 'echo \"$LAUNCH_TEST_VALUE:${HOME-unset}\"; echo oops >&2; exit 3'"), env);

		LaunchResults results = ProcessLauncherUtils.launchAndReadStandardStreams(factory.createProcessLauncher(params), new NullProgressMonitor());

		// The script's exit 3 must arrive unchanged as the exit code, and stdout and stderr must
		// stay apart.
		assertEquals(3, results.exitCode);
		assertEquals("from block:unset", results.getStdoutLines()[0]);
		assertEquals("oops", results.getStderrLines()[0]);
	}

	@Test
	public void aCharacterSplitAcrossTwoReadsArrivesWhole() throws Exception {
		Assume.assumeFalse(HostUtils.isWindows());
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		// 1023 zeros, then the two bytes of an e-acute: the 1024-byte read boundary falls inside it
		ProcessLauncherParameters params = ProcessLauncherParameters.create(
				CommandLineArguments.createFromVarArgs("sh", "-c", "printf '%01023d\\303\\251\\n' 0"), factory.getDefaultEnvironmentModifierBlock());

		LaunchResults results = ProcessLauncherUtils.launchAndReadStandardStreams(factory.createProcessLauncher(params), new NullProgressMonitor());

		// Skipping exactly the 1023 zeros must leave the whole accented character followed by the
		// newline.
		assertEquals("\u00e9\n", results.stdout.substring(1023));
	}

	@Test
	public void aCrLfSplitAcrossTwoReadsIsOneLineBreak() throws Exception {
		Assume.assumeFalse(HostUtils.isWindows());
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		// The sleep lets the carriage return reach the reader before the line feed does.
		ProcessLauncherParameters params = ProcessLauncherParameters.create(
				CommandLineArguments.createFromVarArgs("sh", "-c", "printf 'a\\r'; sleep 0.3; printf '\\nb\\n'"), factory.getDefaultEnvironmentModifierBlock());
		final List<String> lines = new ArrayList<String>();
		// Collects only standard-output lines, since handleLine also reports which stream each
		// line came from.
		BaseProcessStreamLineMonitor lineMonitor = new BaseProcessStreamLineMonitor() {
			@Override
			public void handleLine(String line, boolean errorStream) {
				if (!errorStream)
					lines.add(line);
			}
		};

		ProcessLauncherUtils.launchAndMonitorStandardStreams(factory.createProcessLauncher(params), new NullProgressMonitor(), lineMonitor);

		// Two lines and no empty one between them: the CR and the LF that arrives later count as a
		// single break.
		assertEquals(Arrays.asList("a", "b"), lines);
	}
}
