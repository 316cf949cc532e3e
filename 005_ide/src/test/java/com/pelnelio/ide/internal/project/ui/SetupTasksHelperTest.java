/*
 * Tests runTasks directly with in-memory tasks instead of extension-registry ones, so no
 * preferences or workbench are needed. Each fake task records its id in the invoked list when
 * invoked, which lets the test check both which tasks ran and in what order.
 */
package com.pelnelio.ide.internal.project.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.core.ISetupTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;

public class SetupTasksHelperTest {

	private final List<String> invoked = new ArrayList<String>();

	/**
	 * The task is always provided, and its tryAutoSetup does nothing. Its applicability is fixed,
	 * so runTasks calls invoke exactly when applicable is true.
	 */
	private ISetupTask task(final String id, final int priority, final boolean applicable) {
		return new ISetupTask() {
			public String getId() { return id; }
			public String getName() { return id; }
			public String getLabel() { return id; }
			public String getDescription() { return id; }
			public void tryAutoSetup(IProgressMonitor monitor) { }
			public boolean isApplicable() { return applicable; }
			public boolean isProvided() { return true; }
			public void invoke(IProgressMonitor monitor) { invoked.add(id); }
			public int getPriority() { return priority; }
		};
	}

	@Test
	public void runsApplicableTasksOnceHighestPriorityFirst() {
		// Sorted by priority, highest first, the order is vcp 500, segger 400, other 100,
		// migration 0. Segger is skipped as not applicable and other as already completed, so vcp
		// runs, then migration.
		List<ISetupTask> tasks = Arrays.asList(task("migration", 0, true), task("vcp", 500, true),
				task("segger", 400, false), task("other", 100, true));
		Set<String> completed = new HashSet<String>(Arrays.asList("other"));

		assertTrue(SetupTasksHelper.runTasks(tasks, completed));
		assertEquals(Arrays.asList("vcp", "migration"), invoked);
		assertEquals(new HashSet<String>(Arrays.asList("other", "vcp", "migration")), completed);

		// a second start runs nothing; the task that was not applicable is still pending
		invoked.clear();
		// Vcp and migration are now in completed and segger is still not applicable, so nothing
		// runs and false is returned.
		assertFalse(SetupTasksHelper.runTasks(tasks, completed));
		assertTrue(invoked.isEmpty());
	}
}
