/*
 * Agent for a peer found by discovery, which starts tagged with the unknown allotted entry so
 * capability checks stay in memory until real devices are allotted. It has no process ID or agent
 * ID; liveness is tested by opening a TCP socket to the peer's host and port, and termination runs
 * the agent launcher with a kill option for that port.
 */
package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils;
import com.pelnelio.ide.internal.api.tcf.agent.SiAgentLauncher;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.tcf.protocol.IPeer;

/**
 * DeviceAgent for DiscoveredDevices. The peer may be initially 
 * unreachable. 
 */
public class DiscoveredDeviceAgent extends BaseDeviceAgent {

  public DiscoveredDeviceAgent(IPeer peer) {
    super(peer);
    // a discovered agent starts out pre-allotted
    setPreAllotted();
  }
  
  @Override
  public String toString() {
    return "DiscoveredDeviceAgent [host=" + getHost() + ", port=" + getPort() + "]";
  }

  @Override
  public int getProcessId() {
    return -1;
  }

  @Override
  public String getAgentID() {
    return null;
  }

  @Override
  public boolean isAlive() {
    String host = getPeer().getAttributes().get(IPeer.ATTR_IP_HOST);
    int port = Integer.valueOf(getPeer().getAttributes().get(IPeer.ATTR_IP_PORT));
    try {
      // The connection is made only to test reachability and is closed right away; a failure to
      // connect means not alive.
      Socket socket = new Socket(host, port);
      socket.close();
      return true;
    } catch (UnknownHostException e) {
      // Unknown host - return false
      return false; 
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public boolean terminate() {
    try {
      IProcessLauncher launcher = SiAgentLauncher.INSTANCE.createProcessLauncher();
      // Example: port 1534 adds the argument "-kill:1534".
      launcher.getLaunchParameters().getCommandLine()
          .add("-kill:" + getPort()); 
      ProcessLauncherUtils.launchAndReadStandardStreams(launcher, new NullProgressMonitor());
      // True means the kill command ran without an exception, not that the agent is confirmed
      // stopped.
      return true;
    }
    catch (Exception e) {
      Activator.reporter.logError("Failed to kill agent " + this, e);
      return false;
    }
  }
}
