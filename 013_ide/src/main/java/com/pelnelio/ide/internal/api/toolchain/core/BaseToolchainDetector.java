/*
 * Base for detectors that probe a toolchain by launching each of its tools and reading their
 * output. fetchInfo runs one task per tool name on a five-thread pool, and each task calls the
 * subclass's launchAndGetToolStreamMonitor. It then folds the results: a non-OK status or a thrown
 * exception goes into a MultiStatus, while each described tool adds an HTML paragraph to the
 * toolchain's description. Errors are logged, not thrown.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamLineMonitor;
import com.pelnelio.ide.internal.toolchain.core.Activator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public abstract class BaseToolchainDetector extends BaseDetector<IToolchainDescriptor> implements IToolchainDetector {

	public BaseToolchainDetector(String label, Class<IToolchainDescriptor> intfKlass) {
		super(label, intfKlass);

	}

	/**
	 * Subclasses fill these public fields while parsing a tool's output; fetchInfo reads them
	 * through the getters and gives the status priority over the description.
	 */
	protected static abstract class ToolInfoStreamMonitor extends BaseProcessStreamLineMonitor {
		public String description;
		public String version;
		public IStatus status;

		protected String getDescription() {
			return description;
		}

		protected String getVersion() {
			return version;
		}

		protected IStatus getStatus() {
			return status;
		}
	}

	/**
	 * Returns true when no error was gathered, otherwise whether at least one tool gave a
	 * description; with three tools where one throws and one is described, the result is true and
	 * the error is logged.
	 */
	protected boolean fetchInfo(final IWriteableVersionedDescriptor toolchain, final IPath installPath, String toolchainLabel,
			final String[] tools) {

		boolean anyWorked = false;

		Activator.reporter.logInfo("BaseToolchainDetector " + "\ntoolchainID: " + toolchain.getId() + "\ninstallPath: " + installPath.toOSString() + "\ntools: " + Arrays.toString(tools));

		StringBuilder sb = new StringBuilder();
		final MultiStatus status = new MultiStatus(Activator.ID, 0, "Errors checking " + toolchainLabel + " status", null);

		// At most five tools are launched at once; any further tasks wait in the pool's queue.
		ExecutorService service = Executors.newFixedThreadPool(5);
		Collection<Callable<ToolInfoStreamMonitor>> tasks = new ArrayList<Callable<ToolInfoStreamMonitor>>();
		for (final String tool : tools) {
			tasks.add(new Callable<ToolInfoStreamMonitor>() {
				@Override
				public ToolInfoStreamMonitor call() throws CoreException {
					return launchAndGetToolStreamMonitor(toolchain, installPath, tool);
				}
			});
		}

		try {
			// invokeAll returns only after every task has finished, normally or by exception, so
			// the future.get calls below do not block.
			List<Future<ToolInfoStreamMonitor>> futures = service.invokeAll(tasks);
			service.shutdown();
			service.awaitTermination(15, TimeUnit.SECONDS);

			for (Future<ToolInfoStreamMonitor> future : futures) {
				try {
					ToolInfoStreamMonitor infoMonitor = future.get();
					// A non-OK status counts as an error even if the monitor also set a
					// description.
					if (infoMonitor.getStatus() != null && !infoMonitor.getStatus().isOK()) {
						status.add(infoMonitor.getStatus());
					} else if (infoMonitor.getDescription() != null) {
						// Each description becomes a monospace paragraph, appended in the order of
						// the tools array because the futures keep the task order.
						sb.append(MessageFormat.format("<p><tt>{0}</tt></p>", infoMonitor.getDescription()));
						anyWorked = true;
					}
				} catch (ExecutionException e) {
					// A CoreException from the subclass carries its own status; any other failure
					// is wrapped in an internal error status naming the toolchain.
					if (e.getCause() instanceof CoreException) {
						status.add(((CoreException)e.getCause()).getStatus());
					} else {
						// some runtime exception
						status.add(Activator.reporter.newErrorStatus("Internal error scanning " + toolchainLabel, e.getCause()));
					}
				}
			}
		} catch (InterruptedException e) {
			// interrupted: keep whatever was collected so far
			Thread.currentThread().interrupt();
		} finally {
			service.shutdownNow();
		}

		// The previous description becomes the first paragraph with the tool paragraphs after it;
		// this runs even when no tool produced output.
		toolchain.setDescription(MessageFormat.format("<p>{0}</p>{1}", toolchain.getDescription(), sb.toString()));

		if (!status.isOK()) {
			// Best we can do is just log this and continue on
			Activator.reporter.log(status);
			return anyWorked;
		}

		return true;
	}

	// Throwing a CoreException is how a tool reports its status back from the detection;
	// that status is collected by the fetchInfo method above
	protected abstract ToolInfoStreamMonitor launchAndGetToolStreamMonitor(IWriteableVersionedDescriptor toolchain,
			IPath installPath, String tool) throws CoreException;

}
