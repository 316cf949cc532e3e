/*
 * Programs a flash image into a device context through the agent's FlashSupport TCF service, then
 * optionally resets and resumes the target and announces completion over OSGi EventAdmin. run
 * calls doFlashOperation, which starts a flash task from the session's task factory and polls it
 * every 100 ms. Meanwhile a progress listener updates the monitor, forwards user cancellation to
 * the agent and records when progress last arrived. That timestamp drives a 30 second watchdog
 * that cancels the task. broadcastFlashComplete runs only after doFlashOperation returns normally.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.IFlashSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class FlashJobRunnable extends JobRunnable {
    /** name of <code>Job</code> */
    public static final String JOB_NAME = "Programming Flash";

    /** default timeout, in milliseconds */
    protected static final int DEFAULT_TIMEOUT = 5000;

    /** options for flash operation */
    private Map<String, Object> options;

    /** name of flash image to program */
    protected IPath flashImage;

    /** context to program */
    protected IDeviceContext context;

    /** communication session */
    private IDeviceAgentSession session;

    /** reset after programming if <code>true</code> */
    private boolean reset;

    /** resume run control after programming if <code>true</code> */
    private boolean run;

    /**
     * The device with the context to be programmed.
     */
    protected IDevice device;

    /**
     * Constructor
     * @param session
     *            - the session hosting the job
     * @param context
     *            - the MCU context
     * @param device
     *            - the device to program
     * @param flashImage
     *            - the flash image
     * @param options
     *            - options for the flash operation
     * @param reset
     *            - if <code>true</code>, reset after programming
     * @param run
     *            - if <code>true</code>, resume run control after programming
     */
    public FlashJobRunnable(IDeviceAgentSession session, IDeviceContext context, IDevice device,
            IPath flashImage, Map<String, Object> options, boolean reset, boolean run) {
        // Stores the arguments without checking them; FlashJob rejects a null context, image or
        // device before building one.
        super(JOB_NAME);

        this.session = session;
        this.context = context;
        this.device = device;
        this.flashImage = flashImage;
        this.options = options;
        this.reset = reset;
        this.run = run;
    }

    /**
     * Any CoreException, including cancellation, is returned as the job status, and no completion
     * event is sent in that case.
     */
    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            doFlashOperation(options, monitor);
            broadcastFlashComplete(device.getId(), flashImage.toOSString());
            return Status.OK_STATUS;
        } catch (CoreException e) {
            return e.getStatus();
        }
    }

    /**
     * Broadcasts event signaling a flash has completed
     *
     * @param deviceId
     * @param appImagePath
     */
    protected void broadcastFlashComplete(String deviceId, String appImagePath) {
        // The EventAdmin reference is obtained on each call and released in finally after posting.
        BundleContext ctx = FrameworkUtil.getBundle(FlashJobRunnable.class)
                .getBundleContext();
        ServiceReference<EventAdmin> ref = ctx.getServiceReference(EventAdmin.class);
        EventAdmin eventAdmin = ctx.getService(ref);

        Map<String, String> properties = new HashMap<String, String>();
        // Without an image path the event carries no properties, not even the device ID.
        if (appImagePath != null) {
            properties.put("APPIMAGEPATH", appImagePath);
            properties.put("DEVICEID", deviceId);
        }

        // postEvent delivers asynchronously, so the method returns before handlers run.
        Event event = new Event("tcf_adapter/flashcomplete", properties);
        try {
            eventAdmin.postEvent(event);
        } finally {
            ctx.ungetService(ref);
        }
    }

    /**
     * Program the flash with the specified options.
     * @param options
     *            - map containing the various option settings for this kind of
     *            operation
     * @param pm
     *            progress monitor
     * @throws CoreException
     *             if an error occurs
     */
    protected void doFlashOperation(Map<String, Object> options,
            IProgressMonitor pm) throws CoreException {
        // The service is looked up by name; a null result means the agent offers no flashing and
        // the operation stops before any progress is reported.
        final IFlashSupport flashSupport = (IFlashSupport) session.getTCFService("FlashSupport");

        if (flashSupport == null) {
            throw Activator.reporter.newCoreException(
                    "No FlashSupport service available!"); //$NON-NLS-1$
        }

        pm.beginTask("Copying " + flashImage + " to " + context.getName(),
                100); //$NON-NLS-1$

        // Shared with the listener so the polling loop below can see when the last progress report
        // arrived.
        final long[] lastProgressTime = { System.currentTimeMillis() };

        IFlashSupport.FlashProgressListener flashProgressListener = new IFlashSupport.FlashProgressListener() {
            // The agent reports cumulative percentages, which are turned into increments for the
            // 100-unit task: reports of 10 then 35 give worked(10) then worked(25).
            int lastPercent = 0;

            @Override
            public void flashProgress(String operationId, int percent,
                    String subTaskName) {
                lastProgressTime[0] = System.currentTimeMillis();
                // Cancellation is checked on each progress report and forwarded to the agent; a
                // failure of the cancel command is only logged.
                if (pm.isCanceled()) {
                    flashSupport.cancelFlash(context.getID(),
                            new IBaseSLSService.DoneCommand() {
                                @Override
                                public void doneCommand(IToken token,
                                        Exception error) {
                                    if (error != null) {
                                        Activator.reporter.logException(error);
                                    }
                                }
                            });
                }
                int diff = percent - lastPercent;
                lastPercent = percent;
                pm.worked(diff);
                if (subTaskName != null && !subTaskName.isEmpty()) {
                    pm.subTask(subTaskName);
                }
            }
        };

        // Registered before the task is created so that early progress is seen, and removed in
        // finally on every outcome.
        flashSupport.addProgressListener(flashProgressListener);

        final TCFTask<Void> task = session.getTaskFactory().createFlashSupportFlashTask(
                flashSupport, context.getID(),
                flashImage, options);

        try {
            for (;;) {
                try {
                    // Short timed waits let the loop check the watchdog and the monitor between
                    // polls.
                    task.get(100, TimeUnit.MILLISECONDS);
                    break;
                } catch (TimeoutException e) {
                    // No progress for 30 seconds cancels the task on the TCF dispatch thread via
                    // invokeAndWait and fails the job.
                    if (lastProgressTime[0] + 30000 < System
                            .currentTimeMillis()) {
                        Protocol.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                task.cancel(true);
                            }
                        });
                        throw Activator.reporter
                                .newCoreException("No flash progress received in 30 seconds");
                    } else if (pm.isCanceled()) {
                        // User cancellation seen here ends the wait with a cancel status; the
                        // agent-side flash is cancelled only through the listener.
                        throw new CoreException(Status.CANCEL_STATUS);
                    }
                }
            }
        } catch (Throwable e) {
            pm.done();

            // An error counts as a failure if the task was not cancelled or the error is a
            // CoreException, and the user has not cancelled; the watchdog's exception therefore
            // ends up as a logged failure, not a cancel.
            if ((!task.isCancelled() || e instanceof CoreException) && !pm.isCanceled()) {
                String msg = "Failed to program flash";
                Throwable cause = e;

                // A wrapped cause, such as the one an ExecutionException carries, is reported
                // instead of the wrapper.
                if (e.getCause() != null) {
                    cause = e.getCause();
                }

                Activator.reporter.logError(msg, cause);
                throw Activator.reporter.newCoreException(msg, cause);
            } else {
                throw new CoreException(Status.CANCEL_STATUS);
            }
        } finally {
            flashSupport.removeProgressListener(flashProgressListener);
        }

        // Resets the context with the "default" reset type, waiting at most DEFAULT_TIMEOUT
        // milliseconds.
        if (reset) {
            IDeviceSupport deviceSupport = session.getTCFService(IDeviceSupport.class);
            TCFTask<Void> resetTask = session.getTaskFactory()
                .createDeviceResetTask(deviceSupport, context.getID(), "default");

            session.get(resetTask, DEFAULT_TIMEOUT);
        }
        if (run) {
            // Look for the run control context by just looking at any
            // connected device connection client for this session.
            IConnectionClient[] connectionClients = session.getConnectionClients();

            // Resumes only the first connected device client that has a run control context;
            // clients of other types, or without a context, are skipped.
            for (IConnectionClient client : connectionClients) {
                if (client instanceof IDeviceConnectionClient) {
                    if (client.isConnected() == false) {
                        // This client is not connected, so it is skipped.
                        continue;
                    }
                    IRunControl.RunControlContext runControlContext = ((IDeviceConnectionClient)client).getRunControlContext();
                    if (runControlContext != null) {
                        TCFTask<Void> resumeTask = session.getTaskFactory().createRunControlResumeTask(runControlContext, 0, 0);
                        session.get(resumeTask, DEFAULT_TIMEOUT);
                        break;
                    }
                }
            }
        }
        // Marks the monitor done on the success path; failures already called done in the catch
        // block.
        pm.done();
    }
}
