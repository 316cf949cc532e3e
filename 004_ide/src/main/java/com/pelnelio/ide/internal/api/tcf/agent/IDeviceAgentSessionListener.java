package com.pelnelio.ide.internal.api.tcf.agent;

/**
 * Observer of the session lifecycle: started, then preDispose, then disposed. Each ICompletion
 * must be notified once handling ends; disposed may pass an exception.
 */
public interface IDeviceAgentSessionListener {

	/**
	 * Notification that an agent session was started and is now available.
	 * @param session Reference to the started session.
	 * @param completion A completion callback for notification after all handling has finished.
	 */
	void started(IDeviceAgentSession session, ICompletion completion);
	
	/**
	 * Notification that a session is about to be disposed.
	 * @param completion A completion callback for notification after all shutdown tasks have finished.
	 */
	void preDispose(IDeviceAgentSession session, ICompletion completion);
	
	/**
	 * Notification that a session has now been disposed.
	 */
	void disposed(IDeviceAgentSession session, Throwable exception);

}
