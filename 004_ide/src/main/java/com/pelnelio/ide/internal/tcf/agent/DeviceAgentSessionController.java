package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.ListenerList.IFire;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentChannelListener;
import com.pelnelio.ide.internal.tcf.agent.launching.ITCFPeerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;

/**
 * Owns the single TCF channel to one agent peer. Its state moves DISCONNECTED -> ABOUT_TO_START ->
 * STARTING/CONNECTED -> STOPPING -> DISCONNECTED, and channel listeners are told when the channel
 * starts, stops or dies.
 */
public class DeviceAgentSessionController {
	
	protected enum State {
		DISCONNECTED,
		ABOUT_TO_START,
		STARTING,
		CONNECTED,
		DISCONNECTED_UNEXPECTEDLY, // the channel closed without a stop being requested.
		STOPPING;
	}
	
	protected ExecutorService executor = Executors.newSingleThreadExecutor(createThreadFactory());
	
	/**
	 * Volatile because start(), waitToStart() and isStopped() read it on caller threads, while the
	 * executor and the TCF dispatch thread write it.
	 */
	protected volatile State agentState = State.DISCONNECTED;

	// the tcf peer
	protected final IPeer tcfPeer;
	// the tcf channel, while started
	protected IChannel tcfChannel;

	private ITCFPeerManager.ITCFPeerChannelListener peerChannelListener = new ITCFPeerManager.ITCFPeerChannelListener()
	{
		@Override
		public void peerChannelOpened(IPeer peer, IChannel channel)
		{
			// Adopts only the first channel for this peer that opens while STARTING. Channels of
			// other peers and repeated open events are ignored.
			if (tcfPeer == peer &&
					tcfChannel == null &&
					channel != null &&
					agentState == State.STARTING)
			{
				tcfChannel = channel;
				agentState = State.CONNECTED;
				// Each listener is counted before it is called. The decrement after firing drops
				// the creator's own count, so completion cannot be reached while listeners are
				// still being added.
				final Completion completion = new Completion();
				listeners.fire(new IFire<IDeviceAgentChannelListener>() {
					@Override
					public void fire(IDeviceAgentChannelListener listener) {
						completion.increment();
						listener.started(tcfChannel, completion);
					}
				});
				completion.decrement();
				completion.queueAwaitCompletion( 30, TimeUnit.SECONDS);
			}
		}
		
		@Override
		public void peerChannelClosed(IPeer peer, IChannel channel, Throwable error) {
			if (peer == tcfPeer && channel == tcfChannel)
			{
				// A close during STOPPING or DISCONNECTED was requested. Any other state means the
				// link dropped on its own.
				if (agentState != State.STOPPING && agentState != State.DISCONNECTED) {
					// unexpected disconnect: clear the channel without reconnecting,
					// and notify the listeners that their channel has died.
					agentState = State.DISCONNECTED_UNEXPECTEDLY;
					tcfChannel = null;
					listeners.fire(new IFire<IDeviceAgentChannelListener>() {
						@Override
						public void fire(IDeviceAgentChannelListener listener) {
							listener.died(channel, error);
						}
					});
				} else {
					// normal termination
					// in this case we are already waiting for this event, so just clear the channel.
					tcfChannel = null;
					agentState = State.DISCONNECTED;
				}
				// Removed after either kind of close, so the next ensureAgentSession() registers
				// it exactly once again.
				ITCFPeerManager.INSTANCE.removeChannelListener(peerChannelListener);
			}
		}
	};

	private ListenerList<IDeviceAgentChannelListener> listeners = new ListenerList<>();

	public void addListener(IDeviceAgentChannelListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IDeviceAgentChannelListener listener) {
		listeners.remove(listener);
	}
	
	public DeviceAgentSessionController(IDeviceAgent agent) {
		this.tcfPeer = agent.getPeer();
	}

	/**
	 * Drains the executor first so a queued start finishes before stop() runs. start() must not be
	 * called after dispose, because the executor is gone.
	 */
	public void dispose() {
		// shut down the executor
		executor.shutdown();
		// let it shut down nice and smooth
		try {
			executor.awaitTermination(15, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			// we want to be nice and smooth, but at some point we need to wrap up....
		}

		// now stop this controller
		stop();
		
		executor = null;
	}

	protected ThreadFactory createThreadFactory() {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "DeviceAgentSessionController"); //$NON-NLS-1$
				// Daemon, so a start task stuck on a channel cannot keep the JVM alive.
				t.setDaemon(true);
				return t;
			}
		};
	}
	
	/**
	 * Runs on the executor thread. It reuses an open channel, or opens a new one and leaves
	 * CONNECTED to peerChannelOpened().
	 */
	private void ensureAgentSession() {
		agentState = State.ABOUT_TO_START;
		if (tcfChannel == null || tcfChannel.getState() == IChannel.STATE_CLOSED) {
			// STARTING must be set before the listener is added, or peerChannelOpened() would
			// reject the channel.
			agentState = State.STARTING;
			// request notification for channel creation
			ITCFPeerManager.INSTANCE.addChannelListener(peerChannelListener);
			try {
				// open a channel, on the dispatch thread.
				if (Protocol.isDispatchThread()) {
					tcfChannel = tcfPeer.openChannel();
				} else {
					tcfChannel = ITCFPeerManager.INSTANCE.createChannelForPeer(tcfPeer);
				}
			} catch (CoreException ex) {
				Activator.reporter.logError("Failed to create channel for SiAgent", ex);
				// Back to DISCONNECTED, so a later start() can retry.
				agentState = State.DISCONNECTED;
				ITCFPeerManager.INSTANCE.removeChannelListener(peerChannelListener);
			} 
		} else {
			// it appears we have an active channel. emulate a re-used channel.
			agentState = State.CONNECTED;
			// With a reused channel, listeners receive started() again on the protocol thread, and
			// this thread waits up to 15 s for them.
			final Completion completion = new Completion();
			invokeAndWaitOnProtocolThread(completion, new Runnable() {
				@Override
				public void run() {
					listeners.fire(new IFire<IDeviceAgentChannelListener>() {
						@Override
						public void fire(IDeviceAgentChannelListener listener) {
							completion.increment();
							listener.started(tcfChannel, completion);
						}
					});
					completion.decrement();
				}
			});
		}
	}
	
	/**
	 * A timeout is only logged. If invokeLater is rejected, the method returns without waiting.
	 */
	private void invokeAndWaitOnProtocolThread(final Completion completion, final Runnable runnable) {
		if (Protocol.isDispatchThread()) {
			runnable.run();
		} else {
			try {
				Protocol.invokeLater(runnable);
			} catch (IllegalStateException ex) {
				Activator.reporter.logError(null, ex);
				return;
			}
		}
		try {
			// wait for any calls to be executed.
			completion.await(15, TimeUnit.SECONDS);
		} catch (TimeoutException ex) {
			Activator.reporter.logError(null, ex);
		}
	}

	/**
	 * Determines if the controller is stopped.
	 * @return returns true if it is not considered started.
	 */
	public boolean isStopped() {
		return (agentState == State.DISCONNECTED || agentState == State.DISCONNECTED_UNEXPECTEDLY);
	}
	
	// wait some time to start.

	/**
	 * Enqueues the fact that we want to start this agent.
	 * @param units
	 * @param unit
	 * @throws TimeoutException 
	 */
	public void start(int units, TimeUnit unit) throws TimeoutException {
		// ABOUT_TO_START returns at once without waiting. STARTING, CONNECTED and STOPPING do
		// nothing. A TimeoutException leaves the task still running on the executor.
		if (agentState == State.ABOUT_TO_START) {
			// already working, we wont do it again.
		} else {
			final boolean claimed;
			synchronized (this) {
				claimed = agentState == State.DISCONNECTED || agentState == State.DISCONNECTED_UNEXPECTEDLY;
				if (claimed) {
					// set to about to start, to make sure everything that comes arriving is handled correctly.
					agentState = State.ABOUT_TO_START;
				}
			}
			if (claimed) {
				final ICompletion completion = new Completion ();
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// the startup sequence is started.
						ensureAgentSession();
						// done with this task.
						completion.decrement();
					}
				});
				// wait for it.
				completion.await(units, unit);
			}
		}
	}

	public void waitToStart() {
		// Polls every 100 ms, and an interrupt ends the wait. ABOUT_TO_START ends once
		// ensureAgentSession() picks a path, so this does not wait for the channel to open.
		while (agentState ==State.ABOUT_TO_START) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	
	// end task
	public void stop() {
		// Only STARTING or CONNECTED can stop. The channel is closed and stopped() fired once
		// every listener completes stopping(). Listeners are then cleared and must be added again
		// before the next start.
		if (agentState == State.STARTING || agentState == State.CONNECTED) {
			agentState = State.STOPPING;
			// report to listeners, and wait until they are done.
			final Completion stoppingCompletion = new Completion();
			final boolean[] anyListener = { false };
			final Runnable closeChannel = new Runnable() {
				@Override
				public void run() {
					try {
						ITCFPeerManager.INSTANCE.removeChannelListener(peerChannelListener);
						// First kill the tcf channel, when all clients have signed off.
						agentState = State.DISCONNECTED;
						IChannel orig = tcfChannel;
						if (orig != null) {
							tcfChannel = null;
							if (orig.getState() != IChannel.STATE_CLOSED) { 
								orig.close();
							}
						}
					} finally {
						agentState = State.DISCONNECTED;
						listeners.fire(new IFire<IDeviceAgentChannelListener>() {
							@Override
							public void fire(IDeviceAgentChannelListener listener) {
								listener.stopped();
							}
						});
						listeners.clear();
					}
				}
			};
			// this prepares the listeners for shutdown.
			listeners.fire(new IFire<IDeviceAgentChannelListener>() {
				@Override
				public void fire(final IDeviceAgentChannelListener listener) {
					anyListener[0] = true;
					stoppingCompletion.increment();
					Protocol.invokeLater(new Runnable() {
						@Override
						public void run() {
							// let the listener prepare for shutdown.
							listener.stopping(stoppingCompletion.runWhenCompleted(closeChannel));
						}
					});
				}
			});
			stoppingCompletion.decrement();
			if (!anyListener[0]) {
				Protocol.invokeLater(closeChannel);
			}
		}
	}
	
	public IChannel getTcfChannel() {
		return tcfChannel;
	}
	
	public IPeer getTcfPeer() {
		return tcfPeer;
	}

	public ExecutorService getExecutor() {
		return executor;
	}
	
}
