package com.pelnelio.ide.internal.api.tcf.agent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IPeer;

/**
 * Handle to a running TCF agent: its peer, host, port, process and channel state. It also creates
 * and disposes the sessions it owns.
 */
public interface IDeviceAgent {

	/**
	 * Returns a reference to the TCF agent peer which is used by this agent interface.
	 * @return The TCF agent peer.
	 */
	IPeer getPeer();

	/**
	 * Returns the host name to which the channel is used.
	 * @return The host name.
	 */
	String getHost();

	/**
	 * Returns the port to which the channel is used.
	 * @return The port.
	 */
	int getPort();

	/**
	 * Return the process id of the running TCF agent.
	 * @return The process id.
	 */
	int getProcessId();

	/**
	 * Returns the agent ID of the running TCF agent.
	 * @return The TCF agent ID.
	 */
	String getAgentID();

	/**
	 * Returns true if the agent channel is open.
	 * @return The state of the agent channel.
	 */
	boolean isAlive();

	/**
	 * Terminates the TCF agent.
	 */
	boolean terminate();

	/**
	 * A listener added here stays registered until it is passed to removeChannelListener.
	 */
	void addChannelListener(IDeviceAgentChannelListener listener);
	void removeChannelListener(IDeviceAgentChannelListener listener);

	/**
	 * Check if the give agent matches the attached agent properties.
	 * @param capabilityChecks
	 * @return boolean indicating if the capability checks are true or not
	 */
	boolean satisfies(ICapabilityCheck[] capabilityChecks) throws CoreException;

	// ---------------- session handling mechanisms ---------------------------------------------

  /**
   * @return list of sessions owned by the device agent
   */
  public IDeviceAgentSession[] getSessions();

  /**
   * Create and return a new session for this device agent.
   * @return new session
   */
  public IDeviceAgentSession createSession(String label) throws CoreException;

  /**
   * Dispose the given session of this device agent.
   * @param session session to dispose
   */
  public void disposeSession(IDeviceAgentSession session);

  /**
   * Excluded and preferred are separate flags, each read back through its own getter.
   */
  void setExcluded(boolean excluded);
  boolean isExcluded();

  void setPreferred(boolean preferred);
  boolean isPreferred();
}
