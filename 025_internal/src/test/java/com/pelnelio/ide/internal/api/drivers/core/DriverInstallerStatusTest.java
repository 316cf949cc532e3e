/*
 * Checks how an installer's exit code and launch status combine into its final IStatus, and how
 * DriverInstallerUtils.formatStatus folds the statuses of several installers into one summary. A
 * minimal subclass supplies a label, a location and null launch parameters, and one instance
 * serves every test.
 */
package com.pelnelio.ide.internal.api.drivers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * The statuses an installer run ends with, and the summary the Help > Install Drivers items show.
 */
public class DriverInstallerStatusTest {

	private static class TestInstaller extends BaseDriversInstallerHandler {
		@Override
		public IPath getInstallerLocation() {
			return new Path("/nowhere/installer");
		}

		@Override
		public String getLabel() {
			// Every expected message begins with this label followed by " : ".
			return "Test Drivers";
		}

		@Override
		protected ProcessLauncherParameters getInstallParameters() {
			// Returning null parameters is what installerWithoutParametersIsNotRun relies on to
			// get its ERROR.
			return null;
		}
	}

	private final TestInstaller installer = new TestInstaller();

	@Test
	public void nonzeroExitCodeFailsTheInstall() {
		// An OK launch status with exit code 3 becomes ERROR, and the message puts the code after
		// the label.
		IStatus status = installer.checkErrorCodes(new Status(IStatus.OK, "x", "fine"), 3);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("Test Drivers : Failed with error code 3", status.getMessage());
		// Exit code 0 leaves an OK status OK.
		assertEquals(IStatus.OK, installer.checkErrorCodes(Status.OK_STATUS, 0).getSeverity());
	}

	@Test
	public void launchFailureKeepsItsOwnStatus() {
		IStatus launchFailure = new Status(IStatus.ERROR, "x", "Test Drivers : Failed to launch process");
		// An ERROR launch status with exit code -1 comes back as the same object, so its message
		// is not replaced by an error-code one.
		assertSame(launchFailure, installer.checkErrorCodes(launchFailure, -1));
	}

	@Test
	public void installerWithoutParametersIsNotRun() {
		assertEquals(IStatus.ERROR, installer.installDrivers(new NullProgressMonitor()).getSeverity());
	}

	@Test
	public void oneFailedInstallerMakesTheSummaryAnError() {
		IStatus summary = DriverInstallerUtils.formatStatus(new IStatus[] {
				new Status(IStatus.OK, "a", "A : successfully installed"),
				new Status(IStatus.ERROR, "b", "B : Failed with error code 2") });
		assertEquals(IStatus.ERROR, summary.getSeverity());
		assertEquals(2, summary.getChildren().length);
		// Children keep input order, so the second input is child 1.
		assertEquals("B : Failed with error code 2", summary.getChildren()[1].getMessage());
		assertEquals(IStatus.OK, DriverInstallerUtils.formatStatus(
				new IStatus[] { new Status(IStatus.OK, "a", "A : successfully installed") }).getSeverity());
	}

	@Test
	public void anInstallerThatEndedWithoutAStatusIsLeftOutOfTheSummary() {
		IStatus summary = DriverInstallerUtils.formatStatus(new IStatus[] { null,
				new Status(IStatus.ERROR, "b", "B : Failed with error code 2") });
		// The null entry is dropped, which leaves one child from two inputs.
		assertEquals(1, summary.getChildren().length);
	}
}
