package com.pelnelio.ide.internal.api.process.core;

import static org.junit.Assert.assertEquals;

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
		env.undefine("HOME");
		ProcessLauncherParameters params = ProcessLauncherParameters.create(
				CommandLineArguments.createFromHostCommandLine("sh -c 'echo \"$LAUNCH_TEST_VALUE:${HOME-unset}\"; echo oops >&2; exit 3'"), env);

		LaunchResults results = ProcessLauncherUtils.launchAndReadStandardStreams(factory.createProcessLauncher(params), new NullProgressMonitor());

		assertEquals(3, results.exitCode);
		assertEquals("from block:unset", results.getStdoutLines()[0]);
		assertEquals("oops", results.getStderrLines()[0]);
	}
}
