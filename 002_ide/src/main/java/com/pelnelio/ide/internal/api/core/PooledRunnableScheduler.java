package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a runnable repeatedly, a period apart, on a thread of a shared pool, until cancelled.
 * Events that arrive while a run is pending are pooled into that run; an event after a cancel
 * schedules the runnable again.
 */
public class PooledRunnableScheduler {

	private static final AtomicInteger threadCount = new AtomicInteger();

	private static final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "PooledRunnableScheduler-" + threadCount.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	private final String name;
	private final long periodMs;
	private final Runnable runnable;
	private ScheduledFuture<?> future;
	private boolean disposed;

	public PooledRunnableScheduler(String name, long periodMs, Runnable runnable) {
		this.name = name;
		this.periodMs = Math.max(1, periodMs);
		this.runnable = runnable;
	}

	/**
	 * Starts the periodic runs after the initial delay.
	 */
	public synchronized void start(long initialDelayMs) {
		if (disposed) {
			return;
		}
		cancel();
		schedule(initialDelayMs);
	}

	/**
	 * Asks for a run one period from now, unless a run is already pending.
	 */
	public synchronized void eventOccurred() {
		if (disposed) {
			return;
		}
		if (future == null || future.isDone()) {
			schedule(periodMs);
		}
	}

	/**
	 * Stops the runs until the next event or start.
	 */
	public synchronized void cancel() {
		if (future != null) {
			future.cancel(false);
			future = null;
		}
	}

	/**
	 * Stops the runs for good.
	 */
	public synchronized void dispose() {
		cancel();
		disposed = true;
	}

	private void schedule(long delayMs) {
		future = pool.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (RuntimeException | LinkageError e) {
					// a failing run must not end the periodic runs
					Activator.reporter.logError(name + " failed", e);
				}
			}
		}, Math.max(0, delayMs), periodMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public String toString() {
		return "PooledRunnableScheduler " + name;
	}
}
