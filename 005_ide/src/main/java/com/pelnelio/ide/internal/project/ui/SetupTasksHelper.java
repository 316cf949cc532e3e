package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.core.IInitialSetupHelper;
import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.core.InitialSetupUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IStartup;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Runs the setup tasks contributed to the setupTasks extension point of this bundle once each
 * per installation, highest priority first. It is an initial setup helper of the core bundle, and
 * at workbench start it has the core bundle run its initial setup helpers.
 */
public class SetupTasksHelper implements IInitialSetupHelper, IStartup {

	/** Configuration preference holding the ids of the tasks that have run, space separated. */
	static final String COMPLETED_TASKS_KEY = "completedSetupTasks"; //$NON-NLS-1$

	private List<ISetupTask> tasks;

	public void earlyStartup() {
		InitialSetupUtils.ensureSetup(false);
	}

	public boolean needsSetup() {
		Set<String> completed = loadCompleted();
		for (ISetupTask task : getTasks()) {
			if (!completed.contains(task.getId())) {
				return true;
			}
		}
		return false;
	}

	public void invokeSetup() {
		Set<String> completed = loadCompleted();
		if (runTasks(getTasks(), completed)) {
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(Activator.PLUGIN_ID);
			prefs.put(COMPLETED_TASKS_KEY, String.join(" ", completed)); //$NON-NLS-1$
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				Activator.reporter.logError("failed to save the completed setup tasks", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Runs, highest priority first, each task that is provided and applicable and whose id is not
	 * in the completed set, and adds its id to the set.
	 *
	 * @return whether any task ran
	 */
	static boolean runTasks(Collection<ISetupTask> tasks, Set<String> completed) {
		List<ISetupTask> sorted = new ArrayList<ISetupTask>(tasks);
		sorted.sort(Comparator.comparingInt(ISetupTask::getPriority).reversed());
		boolean ran = false;
		for (ISetupTask task : sorted) {
			if (completed.contains(task.getId()) || !task.isProvided() || !task.isApplicable()) {
				continue;
			}
			try {
				task.tryAutoSetup(new NullProgressMonitor());
				if (task.isApplicable()) {
					task.invoke(new NullProgressMonitor());
				}
			} catch (CoreException e) {
				Activator.reporter.logError("setup task " + task.getId() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			completed.add(task.getId());
			ran = true;
		}
		return ran;
	}

	private static Set<String> loadCompleted() {
		String value = ConfigurationScope.INSTANCE.getNode(Activator.PLUGIN_ID).get(COMPLETED_TASKS_KEY, ""); //$NON-NLS-1$
		Set<String> completed = new LinkedHashSet<String>(Arrays.asList(value.split(" "))); //$NON-NLS-1$
		completed.remove(""); //$NON-NLS-1$
		return completed;
	}

	private synchronized List<ISetupTask> getTasks() {
		if (tasks == null) {
			tasks = new ArrayList<ISetupTask>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(Activator.PLUGIN_ID, "setupTasks")) { //$NON-NLS-1$
				try {
					tasks.add((ISetupTask) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (Exception e) {
					Activator.reporter.logError("problem loading setupTasks extension from " //$NON-NLS-1$
							+ element.getContributor().getName(), e);
				}
			}
		}
		return tasks;
	}
}
