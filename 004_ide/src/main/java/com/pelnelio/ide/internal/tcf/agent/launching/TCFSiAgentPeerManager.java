/*
 * Tracks locally running siagent processes for each agent executable and gives each one a TCF peer
 * on 127.0.0.1. Scanning runs the executable with "-list" and reads its output: a "Format=1"
 * header line, then one "PID= Port= Path=" line per agent. Each parsed entry gets a peer from
 * ensurePeer and is cached in a set keyed by the executable file. Launching takes a snapshot of
 * that cache, starts a new agent, and waits until a stream monitor parses the first entry the new
 * process prints, or until the timeout ends. Cache access is synchronized on the manager, and
 * scans hold DeviceAgentManager.findOrLaunchAgentLock.
 */
package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.TimeoutProgressMonitor;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamLineMonitor;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.SiAgentLauncher;
import com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.internal.core.RemotePeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;

public class TCFSiAgentPeerManager extends BaseTCFPeerManager implements ITCFPeerManager {

	//	Agent list output:
	//	Format=1
	//	PID=<pid> Port=<port> Path=<path>

	private static Pattern FORMAT_PATTERN = Pattern.compile("Format=(\\d+)");
	/**
	 * The path group takes the rest of the line, spaces included. "PID=412 Port=1534 Path=/opt/a
	 * b/agent" gives pid 412, port 1534 and path "/opt/a b/agent".
	 */
	private static Pattern ENTRY_V1_PATTERN = Pattern
	        .compile("PID=(\\d+)\\s+Port=(\\d+)\\s+Path=(.+)");

	/**
	 * One entry from the list output. equals and hashCode use only pid, port and path, so the
	 * attached peer never affects set membership or the removeAll in scanForNewAgent.
	 */
	static class AgentProcessInfo {
		int pid;
		int port;
		String path;

		IPeer peer;
		IProcessMonitor monitor;

		public AgentProcessInfo(int pid, int port, String path) {
			this.pid = pid;
			this.port = port;
			this.path = path;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			result = prime * result + pid;
			result = prime * result + port;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AgentProcessInfo other = (AgentProcessInfo) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			if (pid != other.pid)
				return false;
			if (port != other.port)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "AgentProcessInfo [pid=" + pid + ", port=" + port + ", path=" + path + ", peer="
			        + peer + ", monitor=" + monitor + "]";
		}

		/**
		 * True once parseAgentProcessInfo has attached a peer.
		 */
		public boolean isValid() {
			if (peer != null) {
				return true;
			}
			return false;
		}

	}

	/**
	 * The set stored here is the same object that getKnownAgents returns and that addKnownAgent
	 * changes in place, so callers that need a stable baseline copy it.
	 */
	private Map<File, Set<AgentProcessInfo>> pathsToRunningAgents = new HashMap<>();
	/**
	 * Appended to the command line on every launch; only testSetAdditionalArguments sets it.
	 */
	private String[] extraArguments;

	/**
	 * Find running agents <br>
	 * All agents reported in are added to internal cache
	 */
	protected Set<AgentProcessInfo> getKnownAgents(final ITCFAgentLauncher agentLauncher,
	        IProcessLauncher processLauncher, boolean refresh, int timeoutMs) {
		//FIXME : Need to have a common cache shared among workspaces ?
		File agentExe = processLauncher.getLaunchParameters().getExecutable().toFile();
		Set<AgentProcessInfo> agentProcessInfos;
		// Only the map access is locked; the scan runs outside this lock, so two threads can both
		// scan, and the last put wins.
		synchronized (this) {
			agentProcessInfos = pathsToRunningAgents.get(agentExe);
		}
		// A failed or cancelled scan still returns an empty set, which is cached as non-null, so
		// later calls with refresh false will not scan again.
		if (agentProcessInfos == null || refresh) {
			agentProcessInfos = scanRunningAgents(agentLauncher, processLauncher, timeoutMs);
			synchronized (this) {
				pathsToRunningAgents.put(agentExe, agentProcessInfos);
			}
		}
		return agentProcessInfos;
	}

	/**
	 * Add a new agent to cache
	 */
	protected void addKnownAgent(AgentProcessInfo agentProcessInfo,
	        IProcessLauncher processLauncher) {
		File agentExe = processLauncher.getLaunchParameters().getExecutable().toFile();
		synchronized (this) {
			Set<AgentProcessInfo> agentProcessInfos = pathsToRunningAgents.get(agentExe);
			// Creates the set on first use, so an agent can be recorded before any scan of that
			// executable.
			if (agentProcessInfos == null) {
				agentProcessInfos = new HashSet<>();
				pathsToRunningAgents.put(agentExe, agentProcessInfos);
			}
			agentProcessInfos.add(agentProcessInfo);
		}
	}

	private Set<AgentProcessInfo> scanRunningAgents(ITCFAgentLauncher agentLauncher,
	        IProcessLauncher processLauncher, int timeout) {
		Set<AgentProcessInfo> running = new HashSet<>();

		// Scanning for running agents should happen mutually exclusive from launching
		// agents.
		synchronized (DeviceAgentManager.findOrLaunchAgentLock) {
			// After shutdown no process is started, and the empty result is still cached by
			// getKnownAgents.
			if (DeviceAgentManager.isTerminating) {
				// The peer manager has been shut down.
				// Returned empty result.
				return running;
			}

			// "-list" is added to the parameters returned by copy(), and a separate silent
			// launcher is built from them.
			ProcessLauncherParameters params = processLauncher.getLaunchParameters().copy();
			params.getCommandLine().add("-list");
			params.setSilent(true);
			IProcessLauncher launcher =
			        new HostProcessLauncherFactory().createProcessLauncher(params);
			try {
				TimeoutProgressMonitor monitor = new TimeoutProgressMonitor(timeout);
				ProcessLauncherUtils.LaunchResults results = ProcessLauncherUtils.launchAndReadStandardStreams(launcher,
				        monitor);
				// If the timeout ran out, any partial output is discarded and no agents are
				// reported.
				if (monitor.isCanceled()) {
					return running;
				}
				// Splitting on an optional carriage return handles both CRLF and LF output.
				String[] lines = results.stdout.split("\r?\n");
				Integer format = null;
				for (String line : lines) {
					// Lines before the header are skipped because validateFormat returns null for
					// them. A header with another version throws, and the exception is logged at
					// the catch below. Entry lines that do not match are dropped.
					if (format == null) {
						format = validateFormat(line);
					} else {
						AgentProcessInfo processInfo = parseAgentProcessInfo(agentLauncher, line);
						if (processInfo != null) {
							running.add(processInfo);
						}
					}
				}
			} catch (CoreException e) {
				Activator.reporter.logError("could not scan running agents", e);
			}

			// Exiting synchronized block now.
		}
		return running;
	}

	/**
	 * Create / locate peer if not already existing
	 */
	protected IPeer ensurePeer(ITCFAgentLauncher launcher, int port) throws CoreException {
		final Map<String, String> attributes = new HashMap<>(launcher.getPeerAttributes());
		attributes.put(IPeer.ATTR_HOST, "127.0.0.1");
		attributes.put(IPeer.ATTR_PORT, Integer.toString(port));
		attributes.put(IPeer.ATTR_ID, "TCP:" + attributes.get(IPeer.ATTR_HOST) + ":"
		        + attributes.get(IPeer.ATTR_PORT));
		attributes.put(IPeer.ATTR_TRANSPORT_NAME, "TCP");

		final List<IPeer> runningCandidates = new ArrayList<IPeer>();
		// The TCF locator is read on the protocol dispatch thread, and invokeAndWait blocks until
		// that read has finished.
		Protocol.invokeAndWait(new Runnable() {
			public void run() {
				Collection<IPeer> peers = Protocol.getLocator().getPeers().values();
				for (IPeer p : peers) {
					if (matchesAllAttributes(p.getAttributes(), attributes)) {
						runningCandidates.add(p);
					}
				}
			}
		});

		// With no matching known peer, a RemotePeer is built from the same attributes. The first
		// candidate is returned in either case.
		if (runningCandidates.isEmpty()) {
			Protocol.invokeAndWait(new Runnable() {
				public void run() {
					RemotePeer peer = new RemotePeer(attributes);
					runningCandidates.add(peer);
				}
			});
		}
		return runningCandidates.get(0);
	}

	/**
	 * Returns null for a line that is not an entry, or when no peer could be obtained; that
	 * failure is logged rather than thrown.
	 */
	private AgentProcessInfo parseAgentProcessInfo(ITCFAgentLauncher agentLauncher, String line) {
		Matcher matcher = ENTRY_V1_PATTERN.matcher(line);
		if (matcher.matches()) {
			int pid = Integer.parseInt(matcher.group(1));
			int port = Integer.parseInt(matcher.group(2));
			String path = matcher.group(3);

			AgentProcessInfo processInfo = new AgentProcessInfo(pid, port, path);
			try {
				IPeer peer = ensurePeer(agentLauncher, port);
				processInfo.peer = peer;
				return processInfo;
			} catch (Throwable t) {
				Activator.reporter.logError("Failed to contact peer", t);
			}
		}
		return null;
	}

	/**
	 * Returns 1 for "Format=1" and null for a non-header line. A header such as "Format=2" throws.
	 */
	private Integer validateFormat(String line) throws CoreException {
		Matcher matcher = FORMAT_PATTERN.matcher(line);
		if (matcher.matches()) {
			String version = matcher.group(1);
			if ("1".equals(version)) {
				return 1;
			} else {
				throw Activator.reporter.newCoreException("unsupported agent list format: " + version);
			}
		}
		return null;
	}

	/**
	 * Reads the output of a newly launched agent in the same format as the "-list" output and
	 * records only the first entry it sees.
	 */
	private class AgentLaunchInfoMonitor extends BaseProcessStreamLineMonitor {
		private boolean gotFormat;
		private ITCFAgentLauncher agentLauncher;
		private IProcessLauncher processLauncher;
		private AgentProcessInfo newAgent;

		public AgentLaunchInfoMonitor(ITCFAgentLauncher agentLauncher,
		        IProcessLauncher processLauncher) {
			super();
			this.agentLauncher = agentLauncher;
			this.processLauncher = processLauncher;
		}

		@Override
		public void handleLine(String line, boolean errorStream) throws InterruptedException {
			// Lines before the header are ignored. A header with an unsupported version ends
			// monitoring by throwing InterruptedException.
			if (!gotFormat) {
				try {
					Integer format = validateFormat(line);
					if (format == null) {
						//keep waiting
						return;
					}
					gotFormat = true;
				} catch (CoreException e) {
					Activator.reporter.logError("Unexpected siagent launched", e);
					throw new InterruptedException();
				}
			} else if (newAgent == null) {
				newAgent = parseAgentProcessInfo(agentLauncher, line);
				if (newAgent != null) {
					// The agent is cached before waking the waiter in AgentLauncher.launch.
					// notifyAll needs this object's monitor, the same lock that launch waits on.
					addKnownAgent(newAgent, processLauncher);
					synchronized (this) {
						this.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Holds the state of one launch attempt; launchAgent reads processMonitor and newAgent
	 * afterward.
	 */
	private class AgentLauncher {
		private ITCFAgentLauncher descriptor;
		private IProcessLauncher processLauncher;
		private Set<AgentProcessInfo> prevRunningAgents;
		private IProcessMonitor processMonitor;
		private AgentProcessInfo newAgent;
		private AgentLaunchInfoMonitor streamMonitor;

		/**
		 * Ctor
		 * @param descriptor
		 * @param processLauncher
		 * @param prevRunningAgents
		 */
		private AgentLauncher(ITCFAgentLauncher descriptor, IProcessLauncher processLauncher,
		        Set<AgentProcessInfo> prevRunningAgents) {
			this.descriptor = descriptor;
			this.processLauncher = processLauncher;
			// A copy, because the cached set grows in place when the launched agent is recorded.
			this.prevRunningAgents = new HashSet<>(prevRunningAgents);

		}

		/**
		 * Rescans, then subtracts the snapshot. Any agent left counts as new; with several,
		 * whichever the HashSet yields first is chosen.
		 */
		public AgentProcessInfo scanForNewAgent(int timeoutMs) {
			//FIXME need to handle case where agent exists but dont know peer
			// this should remove agents that turn out to be invalid
			Set<AgentProcessInfo> runningAgents = new HashSet<>(
			        getKnownAgents(descriptor, processLauncher, true, timeoutMs));
			runningAgents.removeAll(prevRunningAgents);
			if (!runningAgents.isEmpty()) {
				AgentProcessInfo newAgent = runningAgents.iterator().next();
				launchedTcfAgentLaunchers.add(descriptor);
				return newAgent;
			} else {
				return null;
			}
		}

		/**
		 * Always false here, so launch goes straight to starting a process.
		 */
		protected boolean rescanBeforeLaunch() {
			return false;
		}

		private IPeer launch(int timeoutMs) throws CoreException {
			boolean rescan = rescanBeforeLaunch();
			if (rescan) {
				// if agent already exists, might have been launched in another thread
				AgentProcessInfo newAgent = scanForNewAgent(timeoutMs);
				if (newAgent != null) {
					return newAgent.peer;
				}
			}
			if (extraArguments != null) {
				processLauncher.getLaunchParameters().getCommandLine()
				        .addAll(Arrays.asList(extraArguments));
			}
			Activator.reporter.logInfo("Launching SiAgent ("
			        + processLauncher.getLaunchParameters().getExecutable().toFile() + ")");
			// The monitor is queued before descriptor.launch, so the new process's first output
			// lines reach it.
			streamMonitor = new AgentLaunchInfoMonitor(descriptor, processLauncher);
			processLauncher.queueProcessStreamMonitor(streamMonitor);
			processMonitor = null;
			try {
				processMonitor = descriptor.launch(processLauncher);
			} catch (Exception e) {
				throw Activator.reporter.newCoreException("Failed to launch SiAgent.  Please check your installation.",
				        e);
			}
			// newAgent is checked under the lock before waiting, so a notify that already happened
			// is not missed. In Java, wait(0) waits with no limit, so a timeoutMs of 0 blocks
			// until an entry arrives.
			synchronized (streamMonitor) {
				try {
					if (streamMonitor.newAgent == null) {
						streamMonitor.wait(timeoutMs);
					}
					newAgent = streamMonitor.newAgent;
				} catch (InterruptedException e) {
					if (processMonitor != null) processMonitor.terminate();
					throw new CoreException(Status.CANCEL_STATUS);
				}
			}
			// The wait timed out without an entry, so the process is terminated rather than left
			// running without a known peer.
			if (newAgent == null) {
				if (processMonitor != null) processMonitor.terminate();
				throw Activator.reporter.newCoreException("SiAgent launched but did not report its status.  Please check your installation.");
			}
			return newAgent.peer;
		}
	}

	@Override
	public IDeviceAgent[] findAgents(ITCFAgentLauncher launcher, int timeoutMs) {
		List<IDeviceAgent> agents = new ArrayList<>();
		try {
			IProcessLauncher processLauncher = launcher.createProcessLauncher();
			Set<AgentProcessInfo> runningAgents = getKnownAgents(launcher, processLauncher, true,
			        timeoutMs);
			for (AgentProcessInfo running : runningAgents) {
				agents.add(new RunningDeviceAgent(running));
			}
		} catch (CoreException e) {
			Activator.reporter.logError("Failed to scan launched agents", e);
		}
		return agents.toArray(new IDeviceAgent[agents.size()]);
	}

	@Override
	public IDeviceAgent launchAgent(ITCFAgentLauncher descriptor, int timeoutMs)
	        throws CoreException {
		// The cached set is used without a refresh as the baseline that the new agent is told
		// apart from.
		IProcessLauncher processLauncher = descriptor.createProcessLauncher();
		Set<AgentProcessInfo> knownAgents = getKnownAgents(descriptor, processLauncher, false,
		        timeoutMs);
		AgentLauncher state = new AgentLauncher(descriptor, processLauncher, knownAgents);
		IPeer peer = state.launch(timeoutMs);
		if (state.processMonitor != null) {
			//in this case peer will match state.processMonitor
			return new LaunchedDeviceAgent(peer, state.processMonitor, state.newAgent);
		} else {
			//in this case might have no state
			return new RunningDeviceAgent(state.newAgent);
		}
	}

	/**
	 * Runs the shared agent executable with "-killall" and no timeout. The cache is not cleared,
	 * so it stays stale until a refreshing scan.
	 */
	public void killAgents() throws CoreException {
		IProcessLauncher launcher = SiAgentLauncher.INSTANCE.createProcessLauncher();
		launcher.getLaunchParameters().getCommandLine().add("-killall");
		ProcessLauncherUtils.launchAndReadStandardStreams(launcher, new NullProgressMonitor());
	}

	/**
	 * Sets extra command line arguments for launched agents (JUnit only)
	 */
	public void testSetAdditionalArguments(String... args) {
		// Null or no arguments clears the extras. The assert is only checked when assertions are
		// enabled.
		if (args == null || args.length == 0) {
			this.extraArguments = null;
		} else {
			assert (DevModeUtils.isJUnitRunning());
			this.extraArguments = args;
		}
	}

}
