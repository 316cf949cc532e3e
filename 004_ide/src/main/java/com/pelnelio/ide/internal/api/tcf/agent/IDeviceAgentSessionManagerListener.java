package com.pelnelio.ide.internal.api.tcf.agent;

/**
 * Notified when sessions are added to or removed from the manager.
 */
public interface IDeviceAgentSessionManagerListener {

	/**
	 * Notification that a new session has been added and is now available.
	 */
	void sessionAdded(IDeviceAgentSession session);

	/**
	 * Notification that a session has been removed.
	 */
	void sessionRemoved(IDeviceAgentSession session);

}
