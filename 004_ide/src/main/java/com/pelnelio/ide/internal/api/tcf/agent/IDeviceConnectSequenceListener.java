package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;

import java.util.Map;

/**
 * Observer of a device connect sequence. configureOptions runs before connecting and may change
 * the options map in place. The other callbacks pass an ICompletion that must be notified once the
 * listener's work, including asynchronous work, is done.
 */
public interface IDeviceConnectSequenceListener {

	/**
	 * Notification that a connection request was received, providing its current options.
	 * Listeners may observe or adjust the options before the connection is performed.
	 */
	void configureOptions(IConnectionClient connection, Map<String, Object> options);
	
	/**
	 * Notification that the connection client has connected.
	 * @param completion A completion callback for notification after all handling has finished.
	 */
	void connected(IConnectionClient connection, ICompletion completion);
	
	/**
	 * Notification that the connection attempt failed.
	 * @param error The error that caused the connection attempt to fail.
	 * @param completion A completion callback for notification after all handling has finished.
	 */
	void connectFailed(IConnectionClient connection, Throwable error, ICompletion completion);
	
	/**
	 * Notification that the connection is about to be disconnected.
	 * @param completion A completion callback for notification after all shutdown tasks have finished.
	 */
	void preDisconnect(IConnectionClient connection, ICompletion completion);

	/**
	 * Notification of actual detach from the device.
	 * @param completion A completion callback for notification after all shutdown tasks have finished.
	 */
	void disconnected(IConnectionClient connection, ICompletion completion);
}
