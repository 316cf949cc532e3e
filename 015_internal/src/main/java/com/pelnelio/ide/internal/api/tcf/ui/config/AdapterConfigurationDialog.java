/*
 * Presents a device's debug adapter settings for editing and writes the edited values back over
 * device agent sessions. Opening first loads the settings under a modal progress dialog; if that
 * load is cancelled, or a failure reaches the dialog, open() returns CANCEL_ID and no window is
 * shown. After the shell is created, a task scheduled 500 ms later fills the settings composite
 * over its own session, then hides the progress part and repacks the shell. On OK the composite's
 * edits are copied into the shared AdapterConfigurationSettings, and the differences decide
 * whether to ask for confirmation and save before the dialog closes. Each session is opened for
 * one step and disposed in a finally block.
 */
package com.pelnelio.ide.internal.api.tcf.ui.config;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.DialogUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for changing debug adapter configuration
 */
public class AdapterConfigurationDialog extends BaseConfigurationDialog
{
    /**
     * Shared model for the dialog and the composite: it is loaded in open(), handed to the
     * composite when the dialog area is built, and compared in okPressed().
     */
    private AdapterConfigurationSettings settings;
    private AdapterConfigurationComposite adapterComposite;

    public AdapterConfigurationDialog(Shell parent, IDevice device) throws CoreException
    {
        super(parent, device);
        // Built before any session exists; it only records the device and its debug adapter
        // context until loadSettings fills it.
        this.settings = new AdapterConfigurationSettings(device);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        createInfoSection(composite);

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("AdapterConfigurationDialog.labelAdapterSettings")); //$NON-NLS-1$
        label.setFont(JFaceResources.getBannerFont());

        adapterComposite = new AdapterConfigurationComposite(composite, SWT.NONE, settings);
        // The composite grabs space in both directions, so it takes any extra room when the shell
        // grows.
        LayoutUtils.createIndented(composite).grab(true, true).applyTo(adapterComposite);

        // The inherited progressPart shows progress while the composite initializes and is hidden
        // afterwards; okPressed shows it again during a save.
        progressPart = new ProgressMonitorPart(composite, null, true);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(progressPart);

        return composite;
    }

    @Override
    public int open()
    {
        try
        {
            // Loading runs before super.open() builds the shell, so the settings are already
            // loaded when createDialogArea hands them to the composite.
            loadSettings();
        }
        catch (InterruptedException e1)
        {
            // A cancelled load, or a failure that reaches loadSettings, returns CANCEL_ID and the
            // dialog window is never created.
            return IDialogConstants.CANCEL_ID;
        }
        return super.open();
    }

    protected void loadSettings() throws InterruptedException
    {
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // The length of the work is unknown, so the monitor shows indefinite progress.
                monitor.beginTask("Connecting to " + sdevice.getDebugAdapter().getName() + "...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$
                doLoadSettings(new SubProgressMonitor(monitor, 1));
                // Cancelling is checked only after loading returns; the InterruptedException then
                // propagates out of pmd.run and makes open() return CANCEL_ID.
                if (monitor.isCanceled())
                {
                    throw new InterruptedException();
                }
                monitor.done();
            }
        };
        ProgressMonitorDialog pmd = new ProgressMonitorDialog(getShell());
        try
        {
            // Runs the load in a forked thread with cancel enabled, so the UI thread is not
            // blocked while the load runs.
            pmd.run(true, true, runnable);
        }
        catch (InvocationTargetException e)
        {
            // Failures are shown here and turned into InterruptedException, so open() treats them
            // the same as a cancel.
            if (e.getCause() instanceof CoreException)
            {
                Activator.reporter.logAndShow(((CoreException) e.getCause()).getStatus());
            }
            else
            {
                Activator.reporter.logAndShowError("Failed to load adapter settings", //$NON-NLS-1$
                        e.getCause());
            }
            throw new InterruptedException();
        }
    }

    /**
     * Errors from creating the session or from loading are logged and shown here rather than
     * thrown, so the dialog still opens with whatever settings were read before the failure.
     */
    protected void doLoadSettings(IProgressMonitor monitor)
    {
        IDeviceAgentSession session = null;
        try
        {
            session = IDeviceAgentSessionManager.INSTANCE.createSession("Get Configuration Options", sdevice); //$NON-NLS-1$
            final IDeviceAgentSession curSession = session;
            try
            {
                this.settings.load(curSession, monitor);
            }
            catch (CoreException e)
            {
                Activator.reporter.logAndShow(e.getStatus());
            }
            finally
            {
                // The session is disposed whether or not the load succeeded; if createSession
                // itself fails, this block is skipped and the outer handler reports the error.
                IDeviceAgentSessionManager.INSTANCE.disposeSession(curSession);
            }
        }
        catch (CoreException e)
        {
            Activator.reporter.logAndShow(e.getStatus());
        }

    }

    @Override
    public void create()
    {
        super.create();
        getShell().setText(MessageFormat.format(Messages.getString("AdapterConfigurationDialog.shellAdapterConfig"), //$NON-NLS-1$
                sdevice.getLabel()));

        // Fills the composite's widgets from the device over a second session, run through the
        // dialog's own run method rather than a separate progress dialog.
        final IRunnableWithProgress loadSettingsRunnable = new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                IDeviceAgentSession curSession = null;
                monitor.beginTask("Reading current settings....", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                try
                {
                    curSession = IDeviceAgentSessionManager.INSTANCE.createSession("Load Adapter Settings", sdevice); //$NON-NLS-1$
                    adapterComposite.initialize(curSession, monitor);
                }
                catch (CoreException e)
                {
                    Activator.reporter.logAndShow(e.getStatus());
                }
                finally
                {
                    // curSession is still null here if createSession threw.
                    IDeviceAgentSessionManager.INSTANCE.disposeSession(curSession);

                    // Widget calls are posted to the UI thread, whichever thread runs this task.
                    // They run even when initialization failed, unless the dialog has closed by then.
                    Display.getDefault().asyncExec(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // The dialog may have closed while the task ran, leaving nothing to
                            // lay out.
                            if (getShell() == null || getShell().isDisposed())
                            {
                                return;
                            }
                            LayoutUtils.setVisibleAndIncluded(progressPart, false);
                            fixupLayout();
                            getShell().pack();
                            // From now on every resize of the dialog area runs fixupLayout again.
                            getDialogArea().addControlListener(new ControlAdapter()
                            {
                                public void controlResized(ControlEvent e)
                                {
                                    fixupLayout();
                                }
                            });
                        }

                    });
                }
            }
        };
        // timerExec runs this on the UI thread 500 ms later, so initialization starts only after
        // create() has returned.
        Display.getDefault().timerExec(500, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AdapterConfigurationDialog.this.run(loadSettingsRunnable);
                }
                catch (InvocationTargetException e)
                {
                    reportError(e.getCause(), "Failed to fetch adapter settings"); //$NON-NLS-1$
                    // A failure or cancel during initialization closes the dialog as if Cancel
                    // were pressed.
                    cancelPressed();
                }
                catch (InterruptedException e)
                {
                    cancelPressed();
                }
            }
        });

    }

    @Override
    protected void okPressed()
    {
        // First, get current composite settings
        adapterComposite.writeNewSettings();

        // Differences are taken after writeNewSettings, so they reflect what the user entered; for
        // example, if the adapter reported dhcp=true and the user changed it to false,
        // changedValues holds dhcp=false and a connection prompt is built.
        Map<String, Object> changedValues = settings.getDifferences();
        String prompt = settings.getPromptMessage(changedValues);
        if (!changedValues.isEmpty())
        {
            boolean keepGoing = true;
            // A null prompt means no connection setting changed, so the save goes ahead without
            // asking.
            if (prompt != null)
            {
                keepGoing = DialogUtils.showQuestionDialog(getShell(),
                        "", //$NON-NLS-1$
                        prompt);
            }
            if (!keepGoing)
            {
                // Answering no keeps the dialog open with the edits still in place.
                return;
            }
            // Shows the progress part again so the save progress appears inside the dialog.
            LayoutUtils.setVisibleAndIncluded(progressPart, true);
            getShell().layout(true, true);
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    IDeviceAgentSession curSession = null;
                    try
                    {
                        monitor.beginTask("Saving changes...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                        curSession = IDeviceAgentSessionManager.INSTANCE.createSession("Save Adapter Settings", sdevice); //$NON-NLS-1$
                        adapterComposite.saveSettings(curSession, new SubProgressMonitor(monitor, 1));
                    }
                    catch (OperationCanceledException e)
                    {
                        // A cancelled save becomes InterruptedException, which keeps the dialog
                        // open below.
                        throw new InterruptedException();
                    }
                    catch (CoreException e)
                    {
                        // A CoreException is only logged and shown; the task then ends normally
                        // and the dialog still closes.
                        Activator.reporter.logAndShow(e.getStatus());
                    }
                    finally
                    {
                        IDeviceAgentSessionManager.INSTANCE.disposeSession(curSession);
                        monitor.done();
                    }
                }
            };
            try
            {
                run(runnable);
            }
            catch (InvocationTargetException e)
            {
                // After reporting, control falls through to super.okPressed, so the dialog closes
                // even though the save failed.
                reportError(e.getCause(), "Failed to save adapter settings"); //$NON-NLS-1$
            }
            catch (InterruptedException e)
            {
                // Return without closing the dialog
                return;
            }
        }

        // Reached when nothing changed, after a completed save, or after a reported save failure.
        super.okPressed();
    }

}
