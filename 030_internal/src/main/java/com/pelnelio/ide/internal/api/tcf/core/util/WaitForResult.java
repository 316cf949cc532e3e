package com.pelnelio.ide.internal.api.tcf.core.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Carries one result, or the exception that prevented it, from the thread that produces it (usually
 * the TCF dispatch thread) to a thread that waits for it. The first setData or handleException counts;
 * later calls are ignored.
 */
public class WaitForResult<T> {

	/**
	 * How long get() waits before it gives up.
	 */
	public static final long DEFAULT_TIMEOUT_MS = 30000;

	private T data;
	private Throwable exception;
	private boolean done;

	public synchronized void setData(T data) {
		if (done)
			return;
		this.data = data;
		done = true;
		notifyAll();
	}

	public synchronized void handleException(Throwable exception) {
		if (done)
			return;
		this.exception = exception;
		done = true;
		notifyAll();
	}

	/**
	 * Waits up to DEFAULT_TIMEOUT_MS. A timeout fails with an ExecutionException whose cause is a
	 * TimeoutException.
	 */
	public T get() throws InterruptedException, ExecutionException {
		try {
			return get(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new ExecutionException(e);
		}
	}

	/**
	 * @throws ExecutionException with the exception that was handed to handleException
	 * @throws TimeoutException when no result came in time
	 */
	public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		long end = System.nanoTime() + unit.toNanos(timeout);
		while (!done) {
			long left = end - System.nanoTime();
			if (left <= 0)
				throw new TimeoutException("no result within " + unit.toMillis(timeout) + " ms");
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		if (exception != null)
			throw new ExecutionException(exception);
		return data;
	}
}
