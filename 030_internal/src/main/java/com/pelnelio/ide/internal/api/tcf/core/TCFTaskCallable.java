/*
 * Adapts a TCFTask to Callable by waiting for it with a fixed timeout and routing the outcome to
 * overridable hooks: done on success, canceled on interrupt, error on timeout or failure, and
 * finished in every case.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.internal.tcf.core.Activator;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.tcf.util.TCFTask;

public class TCFTaskCallable<T> implements Callable<T> {

	private TCFTask<T> task;
	private TimeUnit unit;
	private int units;
	
	public TCFTaskCallable(final int units, final TimeUnit unit, TCFTask<T> task) {
		this.task = task;
		this.units = units;
		this.unit = unit;
	}
	
	@Override
	public T call()
			throws Exception {
		try {
			T ret = task.get(units, unit);
			done(ret);
			return ret;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			canceled();
		} catch (TimeoutException e) {
			error(e);
		} catch (ExecutionException e) {
			error(e.getCause());
		} finally {
			finished();
		}
		// Reached after any caught failure, so callers get null instead of an exception; error by
		// default logs the cause.
		return null;
	}

	protected void done(T result) {
		// Do nothing
	}
	
	protected void canceled() {
		// Do nothing
	}
	protected void error(Throwable t){
		Activator.reporter.logError("TCF task failed", t);
	}
	protected void finished() {
		// Do nothing
	}
}
