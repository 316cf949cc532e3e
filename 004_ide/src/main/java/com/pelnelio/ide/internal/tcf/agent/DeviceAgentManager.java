package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.ITCFServiceProvider;
import com.pelnelio.ide.internal.api.tcf.agent.SiAgentLauncher;
import com.pelnelio.ide.internal.api.tcf.agent.TCFServiceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.TCFTraceLogger;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.detection.ContextTree;
import com.pelnelio.ide.internal.tcf.agent.launching.IDeviceAgentInternal;
import com.pelnelio.ide.internal.tcf.agent.launching.ITCFPeerManager;
import com.pelnelio.ide.internal.tcf.agent.launching.LaunchedDeviceAgent;
import com.pelnelio.ide.internal.tcf.agent.launching.TCFSiAgentPeerManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.Protocol;

/**
 * Singleton registry of known agents. The list, the in-progress flag and isTerminating are all
 * guarded by findOrLaunchAgentLock, and listeners are always fired outside that lock.
 */
@SuppressWarnings("restriction")
public class DeviceAgentManager {

	private List<IDeviceAgent> agents = new ArrayList<IDeviceAgent>();

	private ListenerList<IDeviceAgentListener> listeners = new ListenerList<IDeviceAgentListener>();
	
	private Timer timer;

	private boolean suppressLaunch;

	/**
	 * Used both for discovering existing agents and for launching new ones.
	 */
	private int timeoutMs = 5000; // SiAgent Launch Timeout in milliseconds

    public static Object findOrLaunchAgentLock = new Object();
    public static boolean findOrLaunchAgentInProgress;
	public static boolean isTerminating;
	
	public static DeviceAgentManager INSTANCE = new DeviceAgentManager();

	private DeviceAgentManager() {
		
	}

	/**
	 * <p>
	 * Attempts to find existing SiAgent instances on the local host and removes 
	 * any dis-associated device agents.</p>
	 * <p>
	 * This method is invoked periodically by the timer set up in the
	 * {@link #startup()} method.
	 * </p>
	 */
	public void refreshAgents() {
		
		// Agents already known are not re-added, so no extra agentCreated fires for them.
		final IDeviceAgent[] agents = ITCFPeerManager.INSTANCE.findAgents(SiAgentLauncher.INSTANCE, timeoutMs);
		for (IDeviceAgent agent : agents) {
			registerAgent(agent);
		}
		// Iterate a snapshot, because removeAgent changes the live list.
		for (IDeviceAgent agent : getDeviceAgents()) {
			// remove any non-used dis-associated agent proxies
			if (!ArrayUtils.contains(agents, agent) && !agent.isAlive()) {
					removeAgent(agent);
			}
		}
		for (IDeviceAgent agent : getDeviceAgents()) {
			// remove any non-used Launched agents proxies
			if (agent instanceof LaunchedDeviceAgent) {
				LaunchedDeviceAgent ourAgent = (LaunchedDeviceAgent)agent;
				// The allotment is cleared only when it is unknown and no session uses the agent.
				if (ourAgent.isAllottedUnknown() && ourAgent.getSessions().length==0) {
					ourAgent.clearAllottedDevices();
				}
			}
		}
		// terminate idle launched agents
		for (IDeviceAgent agent : getDeviceAgents()) {
			if (agent instanceof LaunchedDeviceAgent) {
				LaunchedDeviceAgent launchedAgent = ((LaunchedDeviceAgent) agent);
					
				// Removed from the list before its channels close, so later snapshots no longer
				// offer it to ensureAgent.
				if (launchedAgent.isIdle()) {
					removeAgent(agent);
					/* remove any channels related to this agent */
					
					/*
					 * The below code must be executed on the TCF dispatch thread, to which channel creation is bound.
					 * Using Protocol.invokeAndWait() here is okay since DeviceAgentManager.refreshAgents() is called
					 * by a thread other than the TCF dispatch thread.
					 */					
						Protocol.invokeAndWait(new Runnable() {
	
							public void run() {
								IChannel[] channels = null;
								channels = Protocol.getOpenChannels();
								
								for (IChannel channel:channels) {
									// Identity comparison: only channels whose remote peer is this
									// exact peer object are closed.
									if (channel.getRemotePeer() == agent.getPeer()) {
										channel.close();
									}
								}
								/*
								 * Terminate the agent after its channels are closed.
								 */
								agent.terminate();
							}						
						});
                    }
			}
		}
	}
	
	/**
	 * Registers the specified device agent as known. This can cause listeners
	 * to be notified.
	 * 
	 * @param agent The agent to register; not null.
	 */
	public void registerAgent(final IDeviceAgent agent) {

		boolean added = false;
		synchronized(findOrLaunchAgentLock) {
			if (!agents.contains(agent)) {
				agents.add(agent);
				added = true;
			}
		}
		
		// Listeners run without the lock held, so a listener may call back into the manager.
		if (added) {
			listeners.fire(new ListenerList.IFire<IDeviceAgentListener>() {

				public void fire(IDeviceAgentListener listener) {
					listener.agentCreated(agent);
				}
			});
		}
	}

	/**
	 * Removes the specified device agent. This can cause a listeners to be notified.
	 * 
	 * @param agent The agent to remove; not null.
	 */
	public void removeAgent(final IDeviceAgent agent) {

		boolean removed = false;
		synchronized(findOrLaunchAgentLock) {
			removed = agents.remove(agent);
		}
		
		if (removed) {
			listeners.fire(new ListenerList.IFire<IDeviceAgentListener>() {
				
				public void fire(IDeviceAgentListener listener) {
					listener.agentRemoved(agent);
				}
			});
		}
	}

	/**
	 * Equivalent to {@link ListenerList#add(Object)}
	 * 
	 * @param listener
	 */
	public void addListener(IDeviceAgentListener listener) {
		listeners.add(listener);
	}

	/**
	 * Equivalent to {@link ListenerList#remove(Object)}
	 * 
	 * @param listener
	 */
	public void removeListener(IDeviceAgentListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the list of known device agents. The returned array is a copy,
	 * and modifying it won't change the state.
	 * 
	 * @return an array of all known agent; not null
	 */
	public IDeviceAgent[] getDeviceAgents() {
		
		synchronized(findOrLaunchAgentLock) {
			// The copy is taken under the lock, so callers can iterate it while other threads add
			// or remove agents.
			return agents.toArray(new IDeviceAgent[agents.size()]);
		}
	}

	/**
	 * Ensures an agent exists for the specified device that meets the passed-in
	 * capability criteria. This method can cause a new agent to be launched.
	 * <p>
	 * This will cause a new instance of SiAgent to be launched on the local
	 * system (host) if no existing agent can be found that meets the criteria.
	 * </p>
	 * 
	 * @param device
	 *            the device to connect to
	 * @param capabilityChecks
	 *            the device capability checks to perform for the agent
	 * @return the new agent, never null
	 * @throws CoreException
	 */
	public IDeviceAgent ensureAgent(IDevice device, ICapabilityCheck... capabilityChecks) throws CoreException {
		return doEnsureAgent(device, capabilityChecks);
	}

	/**
	 * Ensures an agent exists for the specified device that meets the passed-in
	 * capability criteria. This method can cause a new agent to be launched.
	 * <p>
	 * This will cause a new instance of SiAgent to be launched on the local
	 * system (host) if no existing agent for the specified allotment ID exists.
	 * </p>
	 * 
	 * @param allotId
	 *            the allotment ID device to connect to
	 * @return the new agent, never null
	 * @throws CoreException
	 */
	public IDeviceAgent ensureAgent(String allotId) throws CoreException {
		return doEnsureAgent(allotId);
	}

	/**
	 * deviceObject is an IDevice or an allotment ID String. Any other value launches or finds an
	 * agent without allotting it.
	 */
	private IDeviceAgent doEnsureAgent(Object deviceObject, ICapabilityCheck... capabilityChecks) throws CoreException {
		
		synchronized (findOrLaunchAgentLock) {
			
			if (isTerminating) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			// Waiting is capped at 30 s. After that this thread proceeds even if another
			// find-or-launch is still running, and whichever finishes first clears the flag.
			long timeout = System.currentTimeMillis() + 30 * 1000;
			while (findOrLaunchAgentInProgress) {
				try {
					// wait() releases the lock, so the running thread can register or remove
					// agents. That thread's finally block, or shutdown(), wakes waiters early.
					findOrLaunchAgentLock.wait(100);
					if (System.currentTimeMillis() > timeout) {
						break;
					}
				} catch (InterruptedException e) {
					throw new CoreException(Status.CANCEL_STATUS);
				}
			}

			findOrLaunchAgentInProgress = true;

			try {
				// A preferred, non-excluded agent is taken before any capability check and without
				// checking isAlive().
				for (IDeviceAgent agent : getDeviceAgents()) {
					if (agent.isPreferred() && !agent.isExcluded()) {
						doAllotDevice(agent, deviceObject);
						return agent;
					}
				}

				for (IDeviceAgent agent : getDeviceAgents()) {
					try {
						// satisfies() throws when the agent cannot be reached, and that agent is
						// dropped. A satisfying agent that is not alive is dropped too.
						if (agent.satisfies(capabilityChecks)) {
							if (agent.isAlive()) {
								doAllotDevice(agent, deviceObject);
								return agent;
							} else {
								removeAgent(agent);
							}
						}
					} catch (CoreException e) {
						// If we cannot talk to the agent, then remove it from
						// the list
						removeAgent(agent);
					}
				}

				// Suppression blocks only launching. Existing agents found above are still
				// returned.
				if (suppressLaunch) {
					throw Activator.reporter.newCoreException("SiAgent launching is suppressed (see SiAgent Monitor view)");
				}

				IDeviceAgent agent = ITCFPeerManager.INSTANCE.launchAgent(SiAgentLauncher.INSTANCE, timeoutMs);
				doAllotDevice(agent, deviceObject);
				
				// An agent launched for "(Detection)" does not receive the IDE's context tree.
				if (!"(Detection)".equals(deviceObject)) {
					setupNewAgentState(agent.getPeer());
				}
				
				// Registered only after allotment and tree setup, so agentCreated listeners see a
				// ready agent.
				registerAgent(agent);
				return agent;
			} finally {
				// Runs on every exit, including the returns and throws above, so waiting threads
				// are never left blocked on a stale flag.
				findOrLaunchAgentInProgress = false;
				findOrLaunchAgentLock.notifyAll();
			}
		}
	}

	/**
	 * A failed tree copy is only logged, and the new agent is still used.
	 */
	private void setupNewAgentState(IPeer peer) {
		
		try {
			// copy the context tree that may have been detected in the IDE before
			// launching this agent	
			
			if (!IContextTree.INSTANCE.isEmpty()) {
				sendContextTree(peer, IContextTree.INSTANCE);
			}
		} catch (CoreException e) {
			Activator.reporter.logError("Failed to copy context tree to new agent", e);
		}
	}

	protected void copyContextTree(IPeer fromPeer, IPeer toPeer) throws CoreException {

		ContextTree tree = new ContextTree();
		// This channel is closed later on the TCF dispatch thread, after fetchTree has returned.
		final IChannel fromChannel = TCFSiAgentPeerManager.INSTANCE.createChannelForPeer(fromPeer);
		tree.fetchTree(fromChannel);
		// close the channel
		Protocol.invokeLater(new Runnable() {
			
			public void run() {
				fromChannel.close();				
			}
		});
		sendContextTree(toPeer, tree);
	}

	@SuppressWarnings("hiding")
	protected void sendContextTree(IPeer toPeer, final IContextTree tree) throws CoreException {
		
		// This channel stays open. The attached provider resolves services through it for later
		// context-tree updates.
		final IChannel toChannel = TCFSiAgentPeerManager.INSTANCE.createChannelForPeer(toPeer);

		// send the tree to the new device
		tree.publishTree(toChannel, false, true);
		
		// attach the new device as a client of the IContextTree
		IContextTree.INSTANCE.attach(new ITCFServiceProvider() {

			public <T extends IService> T getService(Class<T> service) throws CoreException {
				return TCFServiceUtils.getService(toChannel, service);
			}
		});
	}

	/**
	 * Only IDeviceAgentInternal agents record allotments.
	 */
	private void doAllotDevice(IDeviceAgent agent, Object deviceObject) {
		if (agent instanceof IDeviceAgentInternal) {
			if (deviceObject instanceof IDevice) {
				((IDeviceAgentInternal) agent).addAllottedDevice((IDevice) deviceObject);
			} else if (deviceObject instanceof String) {
				((IDeviceAgentInternal) agent).addAllottedDevice((String) deviceObject);
			}
		}
	}
	
	/**
	 * Launch a new instance of the SiAgent.
	 * 
	 * @return the launched SiAgent
	 * @throws CoreException launching SiAgent failed
	 */
	public IDeviceAgent launchAgent() throws CoreException {
		// Launches without the find-or-launch lock or flag and allots no device.
		IDeviceAgent agent = ITCFPeerManager.INSTANCE.launchAgent(SiAgentLauncher.INSTANCE, timeoutMs);
		registerAgent(agent);
		return agent;
	}
	
	public void startup() {
		
		synchronized(findOrLaunchAgentLock) {
			isTerminating = false;
		}
		
		/* delete any out-dated log files */
		IPath logPath = TCFTraceLogger.getTCFLogPath();
		if (logPath!=null) {
			// Deletes trace logs matching "siagent*log*.txt" that were last modified more than 10
			// min ago (10*60*1000 = 600000 ms). listFiles returns null if the directory is missing
			// or cannot be read.
			File[] logfiles = logPath.toFile().listFiles(new FileFilter() {
				
				public boolean accept(File pathname) {
					if (pathname.getName().matches("siagent.*log.*\\.txt"))
						if (pathname.lastModified()+10*60*1000<System.currentTimeMillis())
							return true;
					return false;
				}
			});
			if (logfiles!=null)
				for (File file:logfiles)
					file.delete();
		}
		// Daemon timer, so it never keeps the JVM alive. It first runs after 5 s and then every 5
		// s, and refresh is skipped while launching is suppressed.
		timer = new Timer("SiAgent Tracking", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isSuppressLaunch())
					refreshAgents();
			}
		}, 5000, 5000);
	}
	
	public void shutdown() {
		
		synchronized(findOrLaunchAgentLock) {
			// Until startup() resets this flag, doEnsureAgent fails with a cancel status.
			isTerminating = true;
			if (timer!=null) {
				timer.cancel();
				timer=null;
			}
			// Only launched agents are terminated. The list is cleared directly, so no
			// agentRemoved is fired.
			for (IDeviceAgent agent:agents.toArray(new IDeviceAgent[agents.size()]))
				if (agent instanceof LaunchedDeviceAgent)
					agent.terminate();
			agents.clear();
			findOrLaunchAgentLock.notifyAll();
		}		
	}

	
	public void setSuppressLaunch(boolean suppressLaunch) {
		this.suppressLaunch = suppressLaunch;
	}

	public boolean isSuppressLaunch() {
		return suppressLaunch;
	}

	public void setLaunchTimeout(int timeoutMs) {
		// Zero is accepted; only negative values are rejected.
		if (timeoutMs<0)
			throw new IllegalArgumentException("You need a positive number for timeout.");
		this.timeoutMs = timeoutMs;
	}
	
	/**
	 * 
	 * @return timeout for starting a SiAgent instance in milliseconds
	 */
	public int launchTimeout(){
		return timeoutMs;
	}
}
