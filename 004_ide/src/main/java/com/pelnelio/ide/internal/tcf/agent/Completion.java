/*
 * Counts outstanding work and signals completion when the count reaches zero. The count starts at
 * one, so a decrement matching creation is needed before completion. increment and decrement
 * adjust the count, and each change is recorded with its caller's location for the timeout dump.
 * At zero, queued runnables are posted to the TCF dispatch thread and threads blocked in await are
 * woken. await blocks until a deadline, using a helper thread when called on the dispatch thread;
 * queueAwaitCompletion instead polls on the dispatch thread.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.tcf.protocol.Protocol;

/**
 * Implements a compound completion indicator where number of event posted
 * is the same as number of event received.
 */
public final class Completion implements ICompletion {
	
	/**
	 * When set, each recorded event is also printed to standard output as it is created.
	 */
	public static boolean DEBUG = false;
	
	/** static identity counter */
	private static int gId = 0;
	/**
	 * Each instance takes the next value of the static counter, which toString shows so
	 * completions can be told apart in dumps.
	 */
	private final int id = ++gId;
	
	class Event {
		private String label;
		/** the code location where the event occurred */
		private String location;
		public Event(String label) {
			// Index 2 skips this constructor and the Completion method that created the event,
			// leaving that method's caller. For example, for increment it records the code that
			// called increment. Shorter traces record "???".
			StackTraceElement[] trace = new Exception().getStackTrace();
			if (trace.length >= 3) {
				this.location = trace[2].toString();
			} else {
				this.location = "???";
			}
			this.label = label + " " + Completion.this + " [" + Thread.currentThread().getName() + "]";
			if (DEBUG) System.out.println(this);
		}
		@Override
		public String toString() {
			return label + " @ " + location;
		}
	}
	
	/** count of outstanding events, also used as the wait/notify lock */
	private final AtomicInteger notifier;
	/**
	 * A copy-on-write list lets dump iterate while other threads add events.
	 */
	private final List<Event> events = new CopyOnWriteArrayList<Completion.Event>();
	private ListenerList<Runnable> onComplete = new ListenerList<Runnable>();

	public Completion() {
		// Starting at one means, for example, that after one increment it takes two decrements to
		// reach zero.
		this.notifier = new AtomicInteger(1);
		events.add(new Event(">>> created"));
	}

	@Override
	public synchronized ICompletion runWhenCompleted(Runnable runnable) {
		// Synchronized with decrement, so the runnable is either queued before the count hits zero
		// and later posted by checkComplete, or posted here. Either way it runs on the dispatch
		// thread.
		if (isCompleted()) {
			Protocol.invokeLater(runnable);
		} else {
			onComplete.add(runnable);
		}
		return this;
	}
	
	@Override
	public String toString() {
		return "[#" + id + " -- count=" + notifier.get() + "]";
	}

	public Object getNotifier() {
		return notifier;
	}
	
	@Override
	public synchronized void increment() {
		notifier.incrementAndGet();
		events.add(new Event("+++"));
	}

	@Override
	public synchronized void decrement() {
		int count = notifier.decrementAndGet();
		events.add(new Event("---"));
		// A negative count is only reported along with the event history. checkComplete fires only
		// at exactly zero, so extra decrements do not rerun callbacks.
		if (count < 0) {
			System.err.println(dump("too many decrement() calls on " + this));
		}
		checkComplete();
	}
	
	private boolean checkComplete() {
		if (notifier.get() == 0) {
			// getAndClear empties the queue, so each runnable is posted once.
			for (Object runnable : onComplete.getAndClear()) {
				Protocol.invokeLater((Runnable) runnable);
			}
			synchronized (notifier) {
				notifier.notifyAll();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Waits until the completion count drops to zero. On the dispatch thread
	 * the wait is delegated to a separate daemon thread.
	 */
	@Override
	public void await(int timeout, TimeUnit tu) throws TimeoutException {
		if (Protocol.isDispatchThread()) {
			awaitOnDispatchThread(timeout, tu);
		} else {
			awaitOnOtherThread(timeout, tu);
		}
	}

	/**
	 * The dispatch thread blocks here until a daemon helper finishes the ordinary wait. The
	 * helper's TimeoutException is carried back in a one-element array and rethrown. An interrupt
	 * ends the wait early without an exception.
	 */
	protected void awaitOnDispatchThread(final int timeout, final TimeUnit tu) throws TimeoutException {
		final Object waiter = new Object();
		final TimeoutException[] exception = new TimeoutException[1];
		final boolean[] done = new boolean[1];
		new Thread("Await " + this) {
			{
				this.setDaemon(true);
			}
			@Override
			public void run() {
				try {
					awaitOnOtherThread(timeout, tu);
				} catch (TimeoutException e) {
					exception[0] = e;
				}
				synchronized (waiter) {
					done[0] = true;
					waiter.notifyAll();
				}
			}
		}.start();
		
		synchronized (waiter) {
			try {
				while (!done[0]) {
					waiter.wait();
				}
			} catch (InterruptedException e) { }
		}
		
		if (exception[0] != null) {
			throw exception[0];
		}
	}	
	
	protected void awaitOnOtherThread(int timeout, TimeUnit tu) throws TimeoutException {
		// The deadline is in wall-clock milliseconds; for example, a timeout of 5 SECONDS gives
		// now plus 5000.
		long finalTime = tu.toMillis(timeout) + System.currentTimeMillis();
		
		synchronized (notifier) {
			while (notifier.intValue() > 0) {
				try {
					// Wakes on notifyAll or every 25 ms to check the deadline. onTimeout either
					// throws or returns a new deadline to keep waiting. An interrupt leaves the
					// loop silently.
					notifier.wait(25);
					if (System.currentTimeMillis() >= finalTime) {
						finalTime = onTimeout(timeout, tu, finalTime);
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
	
	/**
	 * A non-blocking variant: the runnable re-posts itself every 100 ms until complete. A timeout
	 * that is not retried is logged, and polling then stops.
	 */
	public void queueAwaitCompletion(final int timeout, final TimeUnit units) {
		final long[] finalTime = new long[] { units.toMillis(timeout) + System.currentTimeMillis() };
		
		final Runnable awaitCompletion = new Runnable() {
			@Override
			public void run() {
				if (!isCompleted()) {
					if (System.currentTimeMillis() > finalTime[0]) {
						try {
							finalTime[0] = onTimeout(timeout, units, finalTime[0]);
						} catch (TimeoutException e) {
							Activator.reporter.logException(e);
							return;
						}
					}
					Protocol.invokeLater(100, this);
				}
			}
		};
		
		Protocol.invokeLater(awaitCompletion);
	}
	
	private long onTimeout(final int timeout, TimeUnit tu, long finalTime) throws TimeoutException {
		// Outside a PDE launch, a TimeoutException carrying the event dump is thrown. In a PDE
		// launch the stack and dump are printed, and unless throwErrorOnTimeout(true) asks for an
		// error, the deadline moves forward by one full timeout.
		boolean retry = false;
		retry = retryOnTimeoutByDefault();
		String dump = dump("Completion#await: timeout on " + this);
		// in a PDE launch, print diagnostics and retry unless configured to throw
		if (DevModeUtils.isPlatformPDELaunch()) {
			ExceptionUtils.newMinimalStackException("Completion#await: " + this + " timed out...").printStackTrace();
			System.err.println(dump);
			if (!DevModeUtils.throwErrorOnTimeout(true)) {
				retry = true;
				finalTime = System.currentTimeMillis() + tu.toMillis(timeout);
			}
		}
		if (!retry) {
			throw new TimeoutException(dump);
		}
		return finalTime;
	}
	
	public String dump(String label) {
		StringBuilder sb = new StringBuilder();
		sb.append(label).append('\n');
		for (Event event : events) {
			sb.append(event.toString()).append('\n');
		}
		return sb.toString();
	}
	
	protected boolean retryOnTimeoutByDefault() {
		// Because this returns false, a timeout outside a PDE launch always throws.
		return false;
	}

	@Override
	public synchronized boolean isCompleted() {
		// Any count at or below zero counts as completed, including an over-decremented one.
		return notifier.get() <= 0;
	}
}
