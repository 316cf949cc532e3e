/*
 * Shows the device details and a target-settings composite, loading the current settings after the
 * dialog is created and saving them on OK. Both loading and saving open a temporary agent session
 * inside a runnable executed by the base run(), which shows progress and locks the buttons.
 * Loading is posted to the display queue from create(), so it starts once the dialog is built.
 * okPressed first writes the edited values into the composite, then saves, and closes unless the
 * save was cancelled.
 */
package com.pelnelio.ide.internal.api.tcf.ui.config;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelectTargetDialog extends BaseConfigurationDialog {

	private DeviceTargetConfigurationComposite targetComposite;

	public SelectTargetDialog(Shell parent, IDevice device) throws CoreException {
		super(parent, device);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		createInfoSection(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("SelectTargetDialog.labelTargetSettings"));
		label.setFont(JFaceResources.getBannerFont());

		// The composite gets this dialog and fdevice from the base constructor.
		targetComposite = new DeviceTargetConfigurationComposite(this, composite, SWT.NONE, fdevice);
		LayoutUtils.createIndented(composite).grab(true, true).applyTo(targetComposite);

		// progressPart must be created here because the base run(), close() and cancelPressed()
		// use it.
		progressPart = new ProgressMonitorPart(composite, null, true);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(progressPart);

		return composite;
	}

	@Override
	public void create() {
		super.create();
		getShell().setText(MessageFormat.format(Messages.getString("SelectTargetDialog.textTargetSelection"), sdevice.getLabel()));
		LayoutUtils.setVisibleAndIncluded(progressPart, true);
		getShell().layout(true, true);
		// Loading is posted to the display queue so the forked operation starts after create()
		// returns and the shell is set up.
		this.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					loadSettings();
				} catch (InterruptedException e) {
					// done. it's canceled.
				}
			}
		});
	}

	protected void loadSettings() throws InterruptedException {

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IDeviceAgentSession curSession = null;
				try {
					monitor.beginTask("Connecting", IProgressMonitor.UNKNOWN);
					curSession = IDeviceAgentSessionManager.INSTANCE.createSession("Load Settings", sdevice);
					targetComposite.initialize(curSession);
					// Cancellation is checked only after initialize returns, so a load cannot stop
					// partway through initialize.
					if (monitor.isCanceled())
						throw new InterruptedException();
				} catch (CoreException e) {
					// The CoreException is shown but not rethrown, so run() returns normally and
					// no second error is reported.
					Activator.reporter.logAndShow(e.getStatus());
				} finally {
					// The session is always disposed, even when createSession failed and
					// curSession is still null.
					IDeviceAgentSessionManager.INSTANCE.disposeSession(curSession);
					monitor.done();
				}
			}
		};

		try {
			this.run(runnable);
		} catch (InvocationTargetException e) {
			// Errors that escape the runnable arrive wrapped; reportError is given the cause.
			reportError(e.getCause(), "Failed to load target settings");
		}
	}

	@Override
	protected void okPressed() {
		// New values are written on the display thread before the forked save, which then reads
		// them from the composite.
		targetComposite.writeNewSettings();
		LayoutUtils.setVisibleAndIncluded(progressPart, true);
		getShell().layout(true, true);

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IDeviceAgentSession curSession = null;
				try {
					monitor.beginTask("Saving changes...", IProgressMonitor.UNKNOWN);
					curSession = IDeviceAgentSessionManager.INSTANCE.createSession("Save Target Settings", sdevice);
					// The save is given one tick of a monitor whose total is unknown.
					targetComposite.saveSettings(curSession, new SubProgressMonitor(monitor, 1));
				} catch (OperationCanceledException e) {
					// abandon this operation.
					throw new InterruptedException();
				} catch (CoreException e) {
					Activator.reporter.logAndShow(e.getStatus());
				} finally {
					IDeviceAgentSessionManager.INSTANCE.disposeSession(curSession);
					monitor.done();
				}
			}
		};

		try {
			run(runnable);
		} catch (InvocationTargetException e) {
			// After this error is reported, execution still reaches super.okPressed, so the dialog
			// closes.
			reportError(e.getCause(), "Failed to save target settings");
		} catch (InterruptedException e) {
			// A cancelled save returns before super.okPressed, leaving the dialog open with the
			// edits kept.
			return;
		}

		super.okPressed();
	}

}
