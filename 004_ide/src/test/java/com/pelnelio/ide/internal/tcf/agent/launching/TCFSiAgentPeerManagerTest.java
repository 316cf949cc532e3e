/*
 * Checks how TCFSiAgentPeerManager reads agent status lines, both from the list query (findAgents)
 * and from an agent it starts (launchAgent). Each test gives a launcher that runs /bin/sh -c with
 * a script, so the script's printed lines are what the manager parses. The tests cover the
 * Format=1 header gating the entries, skipped junk lines, both \n and \r\n endings, paths with
 * spaces, an unknown format, and a launch that never prints a status entry.
 */
package com.pelnelio.ide.internal.tcf.agent.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.SiAgentLauncher;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent's status lines ("Format=1", then "PID=n Port=n Path=p"), read from "-list" and from a
 * freshly launched agent. A shell script plays the agent.
 */
public class TCFSiAgentPeerManagerTest {

	@BeforeClass
	public static void setUpReporter() {
		// Replaces the activator's reporter before any test runs, so status reporting in the code
		// under test has a reporter to call.
		Activator.reporter = new StatusReporter(null);
	}

	/** An agent launcher whose "executable" is a shell script; "-list" and the like reach it as $0. */
	private static SiAgentLauncher agentScript(final String script) {
		return new SiAgentLauncher() {
			@Override
			public IProcessLauncher createProcessLauncher() throws CoreException {
				return new HostProcessLauncherFactory().createProcessLauncher(
						ProcessLauncherParameters.create("/bin/sh", "-c", script)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
	}

	private static Set<Integer> ports(IDeviceAgent[] agents) {
		Set<Integer> ports = new TreeSet<Integer>();
		for (IDeviceAgent agent : agents) {
			assertEquals("127.0.0.1", agent.getHost());
			ports.add(agent.getPort());
		}
		return ports;
	}

	@Test
	public void listParsesEntriesAfterTheFormatLine() {
		// The PID=1 line comes before Format=1 and is ignored, and "no entry here" is skipped, so
		// only ports 1534 and 1535 remain; one entry ends in \r\n and one in \n, and the second
		// path has spaces.
		IDeviceAgent[] agents = new TCFSiAgentPeerManager().findAgents(agentScript(
				"printf 'PID=1 Port=1111 Path=/before/format\\r\\nFormat=1\\r\\n"
				+ "PID=12 Port=1534 Path=/opt/ide/common/tcf/siagent\\r\\n"
				+ "no entry here\\n"
				+ "PID=13 Port=1535 Path=/a path/with spaces/siagent\\n'"), 10000);
		assertEquals(new TreeSet<Integer>(java.util.Arrays.asList(1534, 1535)), ports(agents));
	}

	@Test
	public void listOfAnUnknownFormatGivesNoAgents() {
		// Format=2 yields no agents even though the entry after it is well-formed.
		IDeviceAgent[] agents = new TCFSiAgentPeerManager().findAgents(agentScript(
				"printf 'Format=2\\nPID=12 Port=1534 Path=/x/siagent\\n'"), 10000);
		assertEquals(0, agents.length);
	}

	@Test
	public void launchTakesTheAgentFromItsOwnStatusLines() throws Exception {
		// With -list the script reports no entries; otherwise it prints a noise line, Format=1 and
		// an entry carrying its own PID ($$) and port 4711, then execs sleep, so that PID stays
		// alive for isAlive.
		IDeviceAgent agent = new TCFSiAgentPeerManager().launchAgent(agentScript(
				"case \"$0\" in -list) printf 'Format=1\\n';; "
				+ "*) printf 'starting\\nFormat=1\\nPID=%d Port=4711 Path=/x/siagent\\n' $$; exec sleep 30;; esac"), 10000);
		try {
			assertTrue(agent instanceof LaunchedDeviceAgent);
			assertEquals(4711, agent.getPort());
			assertTrue(agent.isAlive());
		} finally {
			// Terminated in finally so the sleeping script does not outlive the test when an
			// assertion fails.
			agent.terminate();
		}
	}

	@Test
	public void launchedAgentWithoutStatusLinesFails() {
		try {
			// The started script prints Format=1 but no PID entry, so launchAgent must throw a
			// CoreException whose message says the agent did not report its status.
			IDeviceAgent agent = new TCFSiAgentPeerManager().launchAgent(agentScript(
					"case \"$0\" in -list) printf 'Format=1\\n';; *) printf 'Format=1\\nhello\\n'; exec sleep 5;; esac"), 1500);
			// Only reached if launchAgent unexpectedly returned; the process is stopped before the
			// test fails.
			agent.terminate();
			fail("launched without a status line");
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("did not report its status"));
		}
	}
}
