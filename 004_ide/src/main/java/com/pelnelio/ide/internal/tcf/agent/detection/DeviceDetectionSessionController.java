/*
 * Keeps one device agent running for device detection, with a session named "Device Detection" on
 * it. start launches the agent through DeviceAgentManager if none has been launched yet, then
 * opens a session if there is none or the current one is no longer active; stop disposes that
 * session. A listener on DeviceAgentManager clears the agent field when that exact agent is
 * removed. A timer checking every 15 seconds relaunches the agent once it is gone or dead, but
 * only after a first launch and not while a launch is running. Shared state is guarded by the
 * instance monitor, while the agent field is volatile and swapped atomically so the removal
 * callback can clear it without taking the lock.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentChannelListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentManager;
import com.pelnelio.ide.internal.tcf.agent.IDeviceAgentListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.eclipse.core.runtime.CoreException;

public class DeviceDetectionSessionController {

  protected boolean buggedUser;
  protected volatile IDeviceAgent detectionAgent;
  /**
   * Lets the removal callback clear detectionAgent only while it still holds the removed agent, so
   * an agent that launchAgent set in the meantime is kept.
   */
  private static final AtomicReferenceFieldUpdater<DeviceDetectionSessionController, IDeviceAgent> DETECTION_AGENT =
      AtomicReferenceFieldUpdater.newUpdater(DeviceDetectionSessionController.class, IDeviceAgent.class, "detectionAgent");
  protected IDeviceAgentSession session;
  private boolean launchedOnce;
  private boolean isLaunching;
  private Timer timer = new Timer();
  private IDeviceAgentChannelListener channelListener;

  public DeviceDetectionSessionController(IDeviceAgentChannelListener listener) {
    channelListener = listener;
    DeviceAgentManager.INSTANCE.addListener(new IDeviceAgentListener() {
      @Override
      public void agentCreated(IDeviceAgent agent) {
      }

      @Override
      public void agentRemoved(IDeviceAgent agent) {
        // Does nothing when the removed agent is not the current detection agent.
        DETECTION_AGENT.compareAndSet(DeviceDetectionSessionController.this, agent, null);
      }
    });
    timer.schedule(new TimerTask() {

      @Override
      public void run() {
        synchronized (DeviceDetectionSessionController.this) {
          // Example: before the first start, launchedOnce is false, so the task returns; after a
          // launched agent dies, isAlive() is false and the agent is relaunched.
          boolean shouldRelaunchAgent = (detectionAgent == null || !detectionAgent.isAlive()) && !isLaunching && launchedOnce;
          if (!shouldRelaunchAgent)
            return;
          // In a PDE development launch the agent is not restarted, and because buggedUser stays
          // set, the warning is logged only once.
          if (DevModeUtils.isPlatformPDELaunch()) {
            if (!buggedUser) {
              Activator.reporter.logWarning("SiAgent was killed or crashed.  Not restarting automatically in dev mode!");
              buggedUser = true;
            }
            return;
          }
          launchAgent();
        }
      }
    }, 0L, 15000L);
  }

  /**
   * isLaunching blocks re-entry and is cleared in finally even if ensureAgent throws. launchedOnce
   * is set before the attempt, so the timer retries after a failed launch.
   */
  protected synchronized void launchAgent() {
    if (isLaunching)
      return;
    isLaunching = true;
    launchedOnce = true;
    try {
      // Discovery agent
      detectionAgent = DeviceAgentManager.INSTANCE.ensureAgent(null);
      if (channelListener != null) {
        detectionAgent.addChannelListener(channelListener);
      }
    } catch (CoreException e) {
      Activator.reporter.logWarning("Failed to launch agent for device detection.", e);
    } finally {
      isLaunching = false;
    }
  }

  public synchronized IDeviceAgent getDetectionAgent() {
    return detectionAgent;
  }

  public synchronized IDeviceAgentSession getDetectionSession() {
    return session;
  }

  public void dispose() {
    // Only stops the periodic relaunch check; the session and agent are left as they are.
    timer.cancel();
  }

  public synchronized void start() {
    if (!launchedOnce || detectionAgent == null) {
      if (!isLaunching) {
        launchAgent();
      }
    }
    // An inactive session is replaced by a new one on the current detection agent.
    if (session == null || !session.isActive()) {
      try {
        session = IDeviceAgentSessionManager.INSTANCE.createSession("Device Detection", detectionAgent);
      } catch (CoreException e) {
        Activator.reporter.logError(null, e);
      }
    }
  }

  public synchronized void stop() {
    if (session != null) {
      IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
      session = null;
    }
  }

}
