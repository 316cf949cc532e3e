/*
 * Offers static helpers for registries: a quick-scan detection wrapper, a process-wide set of
 * registered registries, and SynchronizedRunJob. SynchronizedRunJob merges repeated run requests
 * per instance onto one single-thread executor shared by all instances. Because of that one
 * thread, jobs from different instances never overlap and run in submission order.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.core.Activator;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;

public class RegistryUtils {

	private RegistryUtils() {
	}

	private static Set<IRegistry<?>> allRegistries = new HashSet<IRegistry<?>>();

	public static <Descriptor extends IDescriptor> Descriptor[] detectInDirectory(IRegistry<Descriptor> registry,
			File scanLoc, boolean ignoreExisting, IProgressMonitor monitor) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The scan directory is passed to the registry only through the parameter map under the
		// key "quickScanLocation".
		parameters.put("quickScanLocation", scanLoc);
		return registry.detectDescriptors(ignoreExisting, parameters, monitor);
	}

	public static void registerRegistry(IRegistry<?> registry) {
		allRegistries.add(registry);
	}

	public static void removeRegistry(IRegistry<?> registry) {
		allRegistries.remove(registry);
	}

	public static IRegistry<?>[] getAllRegistries() {
		// Returns a new array in the set's iteration order, so later add or remove calls do not
		// change an array already returned.
		return allRegistries.toArray(new IRegistry[allRegistries.size()]);
	}

	public static class SynchronizedRunJob {
		Object lock;
		Runnable queuedJob = null;
		volatile boolean jobRequeued = false;
		volatile boolean isRunning = false;
		static ExecutorService syncExecutor = Executors.newFixedThreadPool(1);
		StatusReporter reporter;

		public SynchronizedRunJob(Object lock, StatusReporter reporter) {
			this.lock = lock;
			this.reporter = reporter;
		}

		/**
		 * A request that comes while a job is queued but not yet running is dropped, because the
		 * pending run will do the work. A request that comes while the job is running asks for
		 * exactly one more run afterwards. For example, three calls during one run lead to a
		 * single extra run. That extra run reuses the callable captured first, so callables passed
		 * in later calls are never used.
		 */
		public synchronized void run(final Callable<Void> callable) {
			if (queuedJob == null) {
				queuedJob = new Runnable() {
					public void run() {
						synchronized (lock) {
							isRunning = true;
							try {
								callable.call();
							} catch (Exception e) {
								// The exception is logged and swallowed so that the requeue
								// bookkeeping below still runs.
								reporter.logError("Failed to save new descriptors", e);
							}
							// The state update takes the instance monitor, the same one run()
							// holds, so a new request sees either isRunning still true or
							// queuedJob already cleared.
							synchronized (SynchronizedRunJob.this) {
								isRunning = false;
								if (jobRequeued) {
									jobRequeued = false;
									if (!syncExecutor.isShutdown()) {
										syncExecutor.submit(queuedJob);
									}
								} else {
									queuedJob = null;
								}
							}
						}
					}
				};
				// Under JUnit the job runs on the caller's thread while the caller holds this
				// instance's monitor.
				if (DevModeUtils.isJUnitRunning()) {
					queuedJob.run();
				} else {
					syncExecutor.submit(queuedJob);
				}
			} else if (isRunning) {
				jobRequeued = true;
			}
		}

		/**
		 * Shuts down the executor shared by every instance and waits at most 100 ms. The
		 * isShutdown check above then stops any further requeue.
		 */
		public static void dispose() {
			syncExecutor.shutdown();
			try {
				syncExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Activator.reporter.logError(
						"Final preference saving interrupted! Some preferences may be corrupted.", e);
			}
		}
	}
}
