package com.pelnelio.ide.internal.api.tcf.agent;

import org.eclipse.tcf.protocol.IChannel;

/**
 * Listener for the lifecycle of the local TCF device agent. started and stopping hand over an
 * ICompletion that the listener must notify when its handling is done; died may pass a null cause.
 */
public interface IDeviceAgentChannelListener {

	/**
	 * Callback to indicate that the local TCF device agent has started up.
	 */
	void started(IChannel channel, ICompletion completion);
	
	/**
	 * Notification that the local device agent is stopping.
	 * <p>
	 * If this method is called within the context of a JVM shutdown hook, subscribers must not perform any blocking operations or
	 * else the JVM will hang on shutdown.
	 * <p>
	 * Subscribers are free to spawn asynchronous jobs or processes to handle the shutdown event if they would like perform
	 * more costly asynchronous tasks.  The {@link ICompletion} instance must be notified of completion once these have finished.
	 *  
	 * @param completion A completion callback for notification after all shutdown tasks have finished.
	 */
	void stopping(ICompletion completion);
	
	/**
	 * Notification that the local device agent has stopped.
	 * <p>
	 * For notes regarding being notified of this event within shutdown hooks, see {@link #stopping(ICompletion)}.
	 */
	void stopped();
	
	/**
	 * Notification that the local device agent has died.
	 * @param exception The cause of agent termination or null if unknown
	 */
	void died(IChannel channel, Throwable exception);
}
