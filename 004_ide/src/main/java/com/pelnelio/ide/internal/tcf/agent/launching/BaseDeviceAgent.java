/*
 * Tracks one TCF agent reachable at a peer's host and port: which device IDs it is allotted to,
 * the sessions opened on it, and whether it is excluded, preferred or idle. Allotted IDs drive two
 * things: a connect-sequence listener, registered when the first device is added and dropped when
 * the set empties, that releases IDs on failed connects and disconnects, and satisfies(), which
 * answers capability checks from memory while any ID is allotted and otherwise queries the agent
 * over a shared capability-check channel. That channel is opened lazily and closed on the dispatch
 * thread once the last session is disposed. Most state changes synchronize on the agent instance.
 */
package com.pelnelio.ide.internal.tcf.agent.launching;

import com.ember.workbench.util.LangUtilities;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentChannelListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectSequenceAdapter;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.debug.edc.tcf.extension.services.ICapabilityQuery;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;

/**
 * Base device agent implementation.
 */
public abstract class BaseDeviceAgent implements IDeviceAgent, IDeviceAgentInternal {

  // milliseconds without use after which an agent with no sessions is idle
  // (15 seconds) or (60 seconds) if launched from PDE
  private static final long IDLE_TIMEOUT = (DevModeUtils.isPlatformPDELaunch() ? 60 : 15) * 1000;
  
  /**
   * Source of the host and port used for identity in equals and hashCode, and the target of
   * capability-check channels.
   */
  private final IPeer peer;
  /**
   * Handed to every session created here, so listeners added later are seen by existing sessions
   * too.
   */
  private ListenerList<IDeviceAgentChannelListener> channelListeners = new ListenerList<>();
  private List<IDeviceAgentSession> sessions = new ArrayList<>();
  private boolean excluded;
  private boolean preferred;
  /**
   * Holds MCU IDs plus the reserved UNKNOWN_ENTRY marker; any non-empty content switches
   * satisfies() to in-memory checks.
   */
  private Set<String> allottedDevices = new HashSet<>();
  /**
   * Non-null only while registered with the session manager; the null check in
   * addAllottedDevice(IDevice) keeps a second registration from happening.
   */
  private DeviceConnectSequenceAdapter connectListener;
  /**
   * Reused across capability checks while open; a null or closed value makes the next check open a
   * fresh channel.
   */
  IChannel capabilityCheckChannel;
  /**
   * Guards opening of capabilityCheckChannel by concurrent checks.
   */
  private final Object capabilityCheckLock = new Object();
  /**
   * Reset by session creation and disposal and by the exclude and prefer setters; isIdle compares
   * it against IDLE_TIMEOUT.
   */
  private long lastUse;
  /**
   * Set by the first createSession call; until then isIdle always reports false.
   */
  private boolean started;
  
  public BaseDeviceAgent(IPeer peer) {
    this.peer = peer;
    // Starting the idle clock at construction.
    lastUse = System.currentTimeMillis();
  }
  
  @Override
  public synchronized String[] getAllottedDevices() {
    // Returns a snapshot, so callers can iterate while the set changes.
    return allottedDevices.toArray(new String[allottedDevices.size()]);
  }
  
  @Override
  public synchronized void addAllottedDevice(final IDevice device) {
    // A null device, or one without an MCU ID, leaves both the set and the listener untouched.
    if (device == null)
      return;
    
    String id = device.getMCU() != null ? device.getMCU().getID() : null;
    if (id == null)
      return;
    allottedDevices.add(id);
    
    if (connectListener == null) {
      connectListener = new DeviceConnectSequenceAdapter() {
        @Override
        public void connectFailed(IConnectionClient client, Throwable exception, ICompletion completion) {
          // Events from sessions of other agents pass straight to the superclass.
          if (forThisAgent(client)) {
            synchronized (BaseDeviceAgent.this) {
              IConnectionClient[] clients = client.getCurrentSession().getConnectionClients();
              // if this is the only client, release its allotted device
              if (clients.length <= 1) {
                removeAllotted(client);
                // if nothing is allotted anymore, the state is unknown
                if (allottedDevices.isEmpty())
                  setPreAllotted();
              }
            }
          }
          super.connectFailed(client, exception, completion);
        }
        @Override
        public void preDisconnect(IConnectionClient client, ICompletion completion) {
          if (forThisAgent(client)) {
            synchronized (BaseDeviceAgent.this) {
              removeAllotted(client);
            }
          }
          super.preDisconnect(client, completion);
        }
        private boolean forThisAgent(IConnectionClient client) {
          IDeviceAgentSession session = client.getCurrentSession();
          if (session == null)
            return false;
          if (session.getAgent() == BaseDeviceAgent.this)
            return true;
          return false;
        }
      };
      // Registered once per agent, no matter how many devices are added.
      IDeviceAgentSessionManager.INSTANCE.addConnectSequenceListener(connectListener);
    }
  }

  @Override
  public void setPreAllotted() {
    allottedDevices.add(UNKNOWN_ENTRY);
  }
  
  @Override
  public synchronized void removeAllottedDevice(IDevice device) {
    // Null removes only the unknown marker, e.g. {"(Unknown)", "A"} becomes {"A"}.
    if (device == null) {
      allottedDevices.remove(UNKNOWN_ENTRY);
      return;
    }
    
    String id = device.getMCU() != null ? device.getMCU().getID() : null;
    if (id == null)
      return;
    removeAllottedDevice(id);
  }
  
  @Override
  public void removeAllottedDevice(String deviceId) {
    allottedDevices.remove(deviceId);
    if (allottedDevices.isEmpty()) {
      // Unregisters once the last entry goes, so the next addAllottedDevice(IDevice) registers a
      // fresh listener.
      IDeviceAgentSessionManager.INSTANCE.removeConnectSequenceListener(connectListener);
      connectListener = null;
    }
  }
  
  protected void removeAllotted(IConnectionClient client) {
    // The client's context ID is matched against allotted IDs; an unmatched ID leaves the set as
    // it is.
    String mcuID = client.getContextId();
    if (allottedDevices.contains(mcuID)) {
      removeAllottedDevice(mcuID);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Host and port only, matching equals, so two peer objects at the same address hash alike.
    result = prime * result + getHost().hashCode();
    result = prime * result + getPort();
    return result;
  }
  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Accepts any IDeviceAgent, so agents of different classes at the same host and port compare
    // equal.
    if (!(obj instanceof IDeviceAgent))
      return false;
    IDeviceAgent other = (IDeviceAgent) obj;
    if (!getHost().equals(other.getHost()))
      return false;
    if (getPort() != other.getPort())
      return false;
    return true;
  }

  @Override
  public IPeer getPeer() {
    return peer;
  }

  @Override
  public String getHost() {
    String s = peer.getAttributes().get(IPeer.ATTR_IP_HOST);
    if (s == null)
      return "invalid host";
    return s;
  }
  
  @Override
  public int getPort() {
    String s = peer.getAttributes().get(IPeer.ATTR_IP_PORT);
    if (s == null)
      return -1;
    return LangUtilities.parseInt(s);
  }
  
  @Override
  public boolean satisfies(ICapabilityCheck[] capabilityChecks) throws CoreException {
    // Excluded wins over preferred; a preferred agent skips every check.
    if (excluded)
      return false;
    if (preferred)
      return true;
    synchronized (this) {
      // If we already know allotted devices
      if (!allottedDevices.isEmpty()) {
        return invokeChecksInMemory(capabilityChecks);
      }
    }
    // otherwise ask the agent
    return invokeChecksInAgent(capabilityChecks);
  }

  /**
   * Only the "deviceInUse" capability is answered here; it counts as in use when its "ID" property
   * is absent or that ID is allotted. Example: allotted {"A"} and ID "A" pass true to accept.
   * Other checks give no result, and with no result at all the method returns true.
   */
  protected boolean invokeChecksInMemory(ICapabilityCheck[] capabilityChecks) {
    boolean available = true;
    // checking the capabilities in memory
    for (ICapabilityCheck check : capabilityChecks) {
      Boolean result = null;
      if ("deviceInUse".equals(check.getCapabilityId())) {
        String deviceId = (String) check.getProperties().get("ID");
        boolean deviceInUse = deviceId == null || allottedDevices.contains(deviceId);
        result = check.accept(deviceInUse);
      }
      if (result != null) {
        available &= result;
        // only process the first check that gives a result
        break;
      }
    }
    return available;
  }

  protected boolean invokeChecksInAgent(final ICapabilityCheck[] capabilityChecks) throws CoreException {
    final IChannel channel;
    // The lock serializes concurrent callers so they share one channel instead of each opening
    // their own.
    synchronized (capabilityCheckLock) {
      IChannel current = capabilityCheckChannel;
      if (current == null || current.getState() == IChannel.STATE_CLOSED) {
        current = ITCFPeerManager.INSTANCE.createChannelForPeer(peer);
        capabilityCheckChannel = current;
      }
      channel = current;
    }

    // asynchronously check the capabilities in the agent
    final ICompletion completion = new Completion();
    final List<TCFTask<Boolean>> capabilityTasks = new ArrayList<>();
    for (final ICapabilityCheck check : capabilityChecks) {
      if (check == null)
        continue;
      completion.increment();
      TCFTask<Boolean> checkTask = new TCFTask<Boolean>(channel) {
          public void run() {
              IService svc = channel.getRemoteService("CapabilityQuery");
              if (!(svc instanceof ICapabilityQuery)) {
                // skip this check if CapabilityQuery service is not installed.
                done(true);
                return;
              }
              final ICapabilityQuery cqSvc = (ICapabilityQuery) svc;

              // check if the capability ID (e.g., JTAGCapability) is available in the session
              cqSvc.queryHasCapability(check.getCapabilityId(), new ICapabilityQuery.DoneQueryHasCapability() {
                  @Override
                  public void doneQueryHasCapability(IToken token, Exception error, boolean yes) {
                      // The property query runs only after the agent confirms it has the
                      // capability; an error or "no" fails the check.
                      if (error == null && yes) {
                          // check for the property values of the capability ID (e.g., IsIPCapability=true)
                          cqSvc.queryCapability(check.getCapabilityId(), check.getProperties(), new ICapabilityQuery.DoneQueryCapability() {
                              @Override
                              public void doneQueryCapability(IToken token, Exception error, boolean yes) {
                                  if (error == null) {
                                      Boolean accept = check.accept(yes);
                                      // accept may return null, which leaves this task without a
                                      // decision so the next task is consulted.
                                      done(accept);
                                  } else {
                                    done(false);
                                  }
                              }
                          });
                      } else {
                        done(false);
                      }
                  }
              });
          }
          @Override
          public synchronized void error(Throwable error) {
            super.error(error);
            completion.decrement();
          }
          @Override
          public synchronized void done(Boolean result) {
            super.done(result);
            completion.decrement();
          }
      };
      capabilityTasks.add(checkTask);
    }
    completion.decrement();
    
    // With no tasks, or none giving a non-null result, the checks pass.
    boolean available = true;
    try {
      // Waits up to 15 seconds for all tasks; TimeoutException or an interrupt makes the whole
      // check fail.
      completion.await(15, TimeUnit.SECONDS);
      // Results are taken in check order and the first non-null one decides; a task that failed is
      // logged and skipped.
      while (!capabilityTasks.isEmpty()) {
        TCFTask<Boolean> first = capabilityTasks.remove(0);
        try {
          Boolean result = first.get();
          if (result != null) {
            available &= result;
            break;
          }
        } catch (ExecutionException e) {
          Activator.reporter.logError("Failed to check CapabilityQuery", e);
        }
      }
    } catch (TimeoutException e) {
      e.printStackTrace();
      available = false;
    } catch (InterruptedException e) {
      e.printStackTrace();
      available = false;
    }
    return available;
  }

  @Override
  public void addChannelListener(IDeviceAgentChannelListener channelListener) {
    channelListeners.add(channelListener);
  }
  @Override
  public void removeChannelListener(IDeviceAgentChannelListener channelListener) {
    channelListeners.remove(channelListener);
  }

  @Override
  public IDeviceAgentSession createSession(String label) throws CoreException {
    if (excluded)
      throw Activator.reporter.newCoreException("this agent is not enabled -- should not get here");
    // Marks the agent started so isIdle can ever report true.
    started = true;
    IDeviceAgentSession session = new DeviceAgentSession(this, label, channelListeners);
    synchronized (this) {
      sessions.add(session);
      // clear idle timer
      lastUse  = System.currentTimeMillis();
    }
    return session;
  }
  
  @Override
  public void disposeSession(IDeviceAgentSession session) {
    // The finally block drops the session from the list even when dispose throws.
    try {
      // reset the idle timer
      lastUse  = System.currentTimeMillis();
      // terminate the current session
      if (session != null && session.isActive())
        ((DeviceAgentSession)session).dispose();
    } finally {
      synchronized (this) {
        sessions.remove(session);
        // With the last session gone, the shared capability channel is detached here and closed on
        // the TCF dispatch thread, so the next check opens a new one.
        if (sessions.isEmpty() && capabilityCheckChannel != null) {
          final IChannel theChannel = capabilityCheckChannel;
          capabilityCheckChannel = null;
          Protocol.invokeLater(new Runnable() {
            @Override
            public void run() {
              // close the capability check channel
              theChannel.close();
            }
          });
        }
      }
    }
  }
  
  @Override
  public IDeviceAgentSession[] getSessions() {
    synchronized (this) {
      return sessions.toArray(new IDeviceAgentSession[sessions.size()]);
    }
  }
  
  @Override
  public void setExcluded(boolean excluded) {
    this.excluded = excluded;
    lastUse = System.currentTimeMillis();
  }
  
  @Override
  public boolean isExcluded() {
    return excluded;
  }

  @Override
  public void setPreferred(boolean preferred) {
    this.preferred = preferred;
    lastUse = System.currentTimeMillis();
  }
  @Override
  public boolean isPreferred() {
    return preferred;
  }

  @Override
  public synchronized boolean isAllottedUnknown() {
    // True only for exactly {UNKNOWN_ENTRY}; {UNKNOWN_ENTRY, "A"} gives false.
    if (allottedDevices.size() == 1 && allottedDevices.contains(UNKNOWN_ENTRY))
      return true;
    return false;
  }
  
  @Override
  public synchronized void clearAllottedDevices() {
    allottedDevices.clear();
  }

  /**
   * Gets the idle status. An agent is idle if there are no active
   * sessions and the idle timeout period has expired since the last
   * session activity.
   * 
   * @return <b>true</b> if the agent is idle
   */
  public synchronized boolean isIdle() {
    if (!started)
      return false;
    // Example: lastUse at t=1000 ms with a 15000 ms timeout is idle from just after t=16000,
    // provided no session is open.
    if (sessions.isEmpty() && lastUse + IDLE_TIMEOUT < System.currentTimeMillis())
      return true;
    return false;
  }

  @Override
  public synchronized void addAllottedDevice(String id) {
    this.allottedDevices.add(id);
  }
}
