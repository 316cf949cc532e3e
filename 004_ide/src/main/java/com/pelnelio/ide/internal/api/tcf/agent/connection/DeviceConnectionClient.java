/*
 * Connects a debug session to a device's MCU through the current device agent session and tears it
 * down again. connect publishes the device into the shared context tree, records the ids of the
 * MCU, kit, debug adapter, connection and transport contexts found above the client's own context,
 * then either has the debug adapter connect or, with skipConnect set to "true", attaches to an
 * existing run-control context. Session-manager listeners may edit connect options and hear of
 * success, failure and both disconnect phases, each time through a completion waited on for up to
 * 15 seconds. A session must be set before connecting.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.SLSAgentUtils;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.core.TCFTaskCallable;
import com.pelnelio.ide.internal.api.tcf.core.events.RunControlContextEventHelper;
import com.pelnelio.ide.internal.api.tcf.core.events.RunControlContextEventInfo;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentSessionManager;
import com.pelnelio.ide.internal.tcf.agent.detection.DeviceToTCFConverter;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapter;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

/**
 * TCF agent connection client implementation specialized for a device.
 *
 */
public class DeviceConnectionClient extends BaseConnectionClient implements IDeviceConnectionClient
{
    /**
     * Context ids found by ensureContexts; they persist between calls and are reset only by
     * clearConnectionState.
     */
    private String transportContextId;
    private String connectionContextId;
    private String debugAdapterContextId;
    private String mcuContextId;
    private String kitContextId;
    /**
     * Set once the adapter reports contextAdded or the existing context is fetched;
     * getRunControlContext later refreshes it from pending events.
     */
    private IRunControl.RunControlContext runControlContext;
    private IPart debugPart;
    private String mcuArchitectureFamily;
    /**
     * True only after a connect path succeeded here; isConnectedFromThisClient also requires the
     * device to still report Connected.
     */
    private boolean deviceConnectedFromThisClient;
    /**
     * True only when doConnect issued the debug adapter connect, so only then does doDisconnect
     * send the adapter disconnect; attaching to an existing context leaves it false.
     */
    private boolean ownsDebugAdapterConnection;
    /**
     * Created per connect attempt and disposed by clearConnectionState.
     */
    private RunControlContextEventHelper runControlHelper;
    private IDevice device;

    /**
     * Constructs a device connection client
     */
    public DeviceConnectionClient(String owner, String label, com.pelnelio.ide.internal.api.tcf.core.IDevice device)
    {
        // The device's MCU becomes the base context whose id ensureContexts starts its walk from.
        super(owner, label, device.getMCU());
        this.device = device.getDevice();
    }

	@Override
	public IDevice getDevice()
	{
		return device;
	}

    @Override
    public String getDeviceLabel()
    {
        return device.label();
    }

    @Override
    public IPart getDebugPart()
    {
        return debugPart;
    }

    @Override
    public void setDebugPart(IPart part) throws CoreException
    {
        this.debugPart = part;
    }

    @Override
    public String getPartArchitectureFamily()
    {
        // Returns null when neither an explicit family nor a debug part is set.
        if (mcuArchitectureFamily != null)
            return mcuArchitectureFamily;
        // An explicitly set family wins over the debug part's descriptor.
        return debugPart != null ? debugPart.getDescriptor().getArchitectureFamily() : null;
    }

    @Override
    public void setPartArchitectureFamily(String architectureFamily)
    {
        this.mcuArchitectureFamily = architectureFamily;
    }

    /**
     * Connects to the device reported by the device description
     *
     * @return The IDeviceContext for the MCU
     * @throws CoreException
     */
    @Override
    public IDeviceMCUContext connect() throws CoreException
    {
        return connect(Collections.<String, Object> emptyMap());
    }

    @Override
    public boolean isConnected()
    {
        ISLSService.Context device = getContext();
        // Only a device context whose Connected property is Boolean.TRUE counts; without a session
        // getContext gives null and this returns false.
        if (device instanceof IDeviceContext && Boolean.TRUE.equals(device.getProperty("Connected")))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isConnectedFromThisClient()
    {
        if (isConnected() && deviceConnectedFromThisClient)
            return true;
        return false;
    }

    @Override
    public IDeviceMCUContext connect(Map<String, Object> properties) throws CoreException
    {
        // A device connected by another client or session does not block this call; only a live
        // connection made from this client does.
        if (isConnectedFromThisClient())
            throw Activator.reporter.newCoreException("Already connected to " + getLabel());

        ISLSService.Context mainContext;
        // Clears ids left by an earlier attempt before ensureContexts runs, since that walk only
        // assigns the ids it meets and would otherwise keep a stale kit or connection id.
        clearConnectionState();

        IDeviceAgentSession sess = getCurrentSession();
        if (sess == null)
            throw Activator.reporter.newCoreException("No device agent session established");

        try
        {
            // If publishing the tree or the walk throws a CoreException, the device is published
            // directly from its description and the walk is retried once; a second failure
            // propagates to the caller.
            IContextTree.INSTANCE.publishTree(sess.getChannel(), false, false);
            // The walk holds the tree instance's monitor, excluding any other code synchronized on
            // the same instance while parent links are followed.
            synchronized (IContextTree.INSTANCE)
            {
                mainContext = ensureContexts();
            }
        }
        catch (CoreException e)
        {
            DeviceToTCFConverter.INSTANCE.publishDevice(sess, device);
            synchronized (IContextTree.INSTANCE)
            {
                mainContext = ensureContexts();
            }
        }

        // Marked in use only after ensureContexts, because setContextsInUse works from the
        // collected ids.
        setContextsInUse(true);
        // Only the exact string "true" selects the attach path; any other value, or none, connects
        // through the debug adapter.
        if (!"true".equals(getProperty("skipConnect")))
        {
            doConnect(mainContext, properties);
        }
        else
        {
            doAlreadyConnected(mainContext, properties);
        }
        return getMCUContext();
    }

    @Override
    public String[] getContextIds()
    {
        // Order is MCU, kit, adapter, connection, transport, skipping ids that were not found.
        List<String> ids = new ArrayList<String>(6);
        if (mcuContextId != null)
            ids.add(mcuContextId);
        if (kitContextId != null)
            ids.add(kitContextId);
        if (debugAdapterContextId != null)
            ids.add(debugAdapterContextId);
        if (connectionContextId != null)
            ids.add(connectionContextId);
        if (transportContextId != null)
            ids.add(transportContextId);
        return ids.toArray(new String[ids.size()]);
    }

    protected void setContextsInUse(boolean inUse)
    {
        for (String id : getContextIds())
        {
            IContextTree.INSTANCE.setContextInUse(id, inUse);
        }
    }

    protected ISLSService.Context getContext(String contextId)
    {
        return IContextTree.INSTANCE.getContext(contextId);
    }

    protected void doConnect(ISLSService.Context ctx, Map<String, Object> connectOptions) throws CoreException
    {
        // Options are prepared before the helper and the connect task exist, so listeners can
        // adjust them first.
        Map<String, Object> properties = setupConnectOptions(connectOptions);

        IDeviceAgentSession session = getCurrentSession();
        // The helper is built before the adapter connect is issued, so it is in place by the time
        // contextAdded is awaited below.
        runControlHelper = new RunControlContextEventHelper((IRunControl) session.getTCFService(IRunControl.NAME));
        // Captured before connecting: only when the device already reported Connected is a busy
        // error turned into the in-use message.
        boolean wasConnected = isConnected();
        try
        {
            // The connect always targets the MCU id; being handed a different context only earns a
            // warning.
            if (!ctx.getID().equals(mcuContextId))
            {
                Activator.reporter
                        .logWarning(
                                "connecting to a non-MCU context (" + ctx.getID() + "); "
                                        + "this may work in the future, but using MCU context (" + mcuContextId + ") for now",
                                ExceptionUtils.newMinimalStackException());
            }

            TCFTask<Void> connectTask = session.getTaskFactory().createDebugAdapterConnectTask(
                    (IDebugAdapter) session.getTCFService("DebugAdapter"), mcuContextId, properties);
            connectTask.get();
            // State flags are set and listeners told before the run-control context arrives.
            deviceConnectedFromThisClient = true;
            ownsDebugAdapterConnection = true;
            fireConnected();
        }
        catch (CoreException e)
        {
            fireConnectFailed(e);
            // Each failure path notifies listeners first, then drops the ids and the helper, so a
            // later connect starts clean.
            clearConnectionState();
            throw e;
        }
        catch (InterruptedException e)
        {
            fireConnectFailed(e);
            clearConnectionState();
            // An interruption is reported as a cancel status rather than an error.
            throw new CoreException(Status.CANCEL_STATUS);
        }
        catch (ExecutionException e)
        {
            fireConnectFailed(e);
            clearConnectionState();
            String msg = (e.getCause() != null) ? e.getCause().getMessage() : null;
            // Example: a cause message "Target Busy" lowercases to "target busy", matches, and on
            // a device that was already connected yields the in-use message; any other message, or
            // no cause, gives the generic failure.
            if (wasConnected && msg != null && msg.toLowerCase().matches(".*(in use|busy).*"))
            {
                throw Activator.reporter.newCoreException(
                        "Device is already in use.  Ensure other debug/profiler sessions are terminated.", e.getCause());
            }
            throw Activator.reporter.newCoreException("Failed to connect to device", e.getCause());
        }

        // Waits up to 15 * 1000 = 15000 ms for the run-control contextAdded event; a null result
        // means none arrived in time.
        RunControlContextEventInfo info = runControlHelper.awaitContextAdded(15 * 1000);
        if (info == null)
            throw Activator.reporter.newCoreException("no " + IRunControl.class.getSimpleName() + "#" + "contextAdded"
                    + " event received from " + debugAdapterContextId);
        this.runControlContext = info.getRunControlContext();
    }

    /**
     * Builds "rc." plus a unique part: the debug adapter's SerialNumber, else the HostName of the
     * adapter's parent, else the device's own id; for example serial 1234 gives "rc.1234".
     */
    protected String getRunControlContextId(ISLSService.Context device)
    {
        String baseID = "rc.";
        // walk up to the debug adapter context
        ISLSService.Context adapter = device;
        // Follows parents until a context whose Service property is "DebugAdapter"; reaching the
        // top without one leaves adapter null and falls through to the device id.
        while (adapter != null && !"DebugAdapter".equals(adapter.getProperty("Service")))
            adapter = getContext(adapter.getParentID());
        String unique = null;
        if (adapter != null)
        {
            unique = (String) adapter.getProperty("SerialNumber");
            if (TextUtils.isEmpty(unique))
            {
                // try finding host name from the adapter's parent context
                ISLSService.Context conn = getContext(adapter.getParentID());
                if (conn != null)
                {
                    unique = (String) conn.getProperty("HostName");
                }
            }
        }
        if (TextUtils.isEmpty(unique))
            unique = device.getID();
        return baseID + unique;
    }

    /**
     * Attempts to acquire a reference to the run-control context that was already created as a result of having already
     * connected, for example if the same debug target is terminated and relaunched.
     *
     * @throws CoreException
     */
    protected void doAlreadyConnected(ISLSService.Context ctx, Map<String, Object> properties) throws CoreException
    {
        final IDeviceAgentSession session = getCurrentSession();
        // Same helper as doConnect, though here the run-control context is fetched directly
        // instead of awaited.
        runControlHelper = new RunControlContextEventHelper((IRunControl) session.getTCFService(IRunControl.NAME));
        try
        {
            TCFTask<String[]> getChildrenTask = session.getTaskFactory().createRunControlGetChildren(
                    (IRunControl) session.getTCFService(IRunControl.NAME), "root");
            String rcId;
            // Both queries wait at most 5 seconds; a timeout lands in the generic catch below and
            // fails the attach.
            String[] contexts = getChildrenTask.get(5, TimeUnit.SECONDS);
            // The first child of the run-control root is taken; with none, the id is rebuilt from
            // the adapter's serial number or host name.
            if (contexts.length > 0)
            {
                rcId = contexts[0];
            }
            else
            {
                rcId = getRunControlContextId(ctx);
            }
            TCFTask<IRunControl.RunControlContext> getContextTask = session.getTaskFactory().createRunControlGetContext(
                    (IRunControl) session.getTCFService(IRunControl.NAME), rcId);
            this.runControlContext = getContextTask.get(5, TimeUnit.SECONDS);
            deviceConnectedFromThisClient = true;
            // Attached, not owned: disconnect will not send the debug adapter disconnect for this
            // context.
            ownsDebugAdapterConnection = false;
            fireConnected();
        }
        catch (InterruptedException e)
        {
            fireConnectFailed(e);
            clearConnectionState();
            throw new CoreException(Status.CANCEL_STATUS);
        }
        catch (ExecutionException e)
        {
            // When either query completes with an error, the helper is dropped and a full adapter
            // connect is made instead; its own failures go through doConnect's handling.
            runControlHelper.dispose();
            doConnect(ctx, properties);
        }
        catch (Exception e)
        {
            fireConnectFailed(e);
            clearConnectionState();
            throw Activator.reporter.newCoreException("Failed to connect", e);
        }
    }

    private Map<String, Object> setupConnectOptions(Map<String, Object> connectOptions)
            throws CoreException
    {
        Map<String, Object> properties;
        // The caller's map is copied, never changed; this matters because connect() passes an
        // immutable empty map.
        if (connectOptions == null)
        {
            properties = new HashMap<>();
        }
        else
        {
            properties = new HashMap<String, Object>(connectOptions);
        }

        // Descriptor paths go in before listeners see the map, so a listener can replace them.
        ensurePartDescriptor(properties);

        // The fire methods live on the concrete manager, so INSTANCE must be a
        // DeviceAgentSessionManager or the cast throws ClassCastException.
        DeviceAgentSessionManager manager = (DeviceAgentSessionManager) IDeviceAgentSessionManager.INSTANCE;
        manager.fireDeviceConfigureOptions(this, properties);
        return properties;
    }

    private void fireConnectFailed(Throwable throwable) throws CoreException
    {
        Completion completion = new Completion();
        DeviceAgentSessionManager manager = (DeviceAgentSessionManager) IDeviceAgentSessionManager.INSTANCE;
        manager.fireDeviceConnectFailed(this, throwable, completion);

        try
        {
            // Listeners decrement the completion when done; if they have not within 15 seconds,
            // failure handling itself ends in a CoreException.
            completion.await(15, TimeUnit.SECONDS);
        }
        catch (TimeoutException e)
        {
            throw Activator.reporter.newCoreException("Timed out handling connection failure listeners", e);
        }
    }

    private void fireConnected() throws CoreException
    {
        Completion completion = new Completion();
        DeviceAgentSessionManager manager = (DeviceAgentSessionManager) IDeviceAgentSessionManager.INSTANCE;
        manager.fireDeviceConnected(this, completion);

        try
        {
            // A timeout here surfaces from connect as a CoreException even though the adapter
            // connect itself succeeded.
            completion.await(15, TimeUnit.SECONDS);
        }
        catch (TimeoutException e)
        {
            throw Activator.reporter.newCoreException("Timed out handling connection listeners", e);
        }
    }

    protected ISLSService.Context ensureContexts() throws CoreException
    {
        IDeviceAgentSession session = getCurrentSession();
        if (session == null)
        {
            throw Activator.reporter.newCoreException("no session active");
        }

        // The walk starts from the base context id given at construction, so that context must
        // already be in the tree.
        ISLSService.Context main = getContext(getContextId());
        if (main == null)
        {
            throw Activator.reporter.newCoreException(
                    "Could not locate the device " + device.label() + ".  Be sure it is still connected.",
                    new CoreException(
                            Activator.reporter.newErrorStatus("Could not find context " + getContextId())));
        }
        // scan to find all of the appropriate contexts
        ISLSService.Context step = main;
        // Each step classifies one context and moves to its parent until the lookup gives null; if
        // two MCU contexts lie on the chain, the one nearer the top is kept.
        while (step != null)
        {
            if (step instanceof IDeviceContext && "MCU".equals(step.getProperty("Type")))
            {
                mcuContextId = step.getID();
            }
            else if (step instanceof IDeviceContext && "kit".equals(step.getProperty("Type")))
            {
                kitContextId = step.getID();
                // Starting from a kit, the first MCU listed under it is chosen, unless an MCU was
                // already found lower in the chain.
                if (mcuContextId == null)
                {
                    IDeviceContext[] mcus = IContextTree.INSTANCE.getMCUsForParent(kitContextId);
                    if (mcus.length > 0)
                    {
                        mcuContextId = mcus[0].getID();
                    }
                }
            }
            else if (step instanceof IDebugAdapterContext)
            {
                debugAdapterContextId = step.getID();
            }
            else if (step instanceof IConnectionContext)
            {
                // The connection context with id "root" is never recorded.
                if (!"root".equals(step.getID()))
                    connectionContextId = step.getID();
            }
            else if (step instanceof ITransportContext)
            {
                transportContextId = step.getID();
            }
            step = getContext(step.getParentID());
        }
        // Reported with a cancel status rather than an error status.
        if (mcuContextId == null)
        {
            throw new CoreException(Activator.reporter.newStatus(IStatus.CANCEL,
                    "No MCU configured for connection when starting from " + main.getName(), null));
        }
        return main;
    }

    /**
     * Ensures that the device-specific part descriptor is resolved properly.
     *
     * @throws CoreException
     */
    protected void ensurePartDescriptor(Map<String, Object> properties) throws CoreException
    {
        // An explicit family wins over the MCU's Family property; unlike
        // getPartArchitectureFamily, the debug part's descriptor family is not consulted here,
        // though the part itself is passed on.
        String family = this.mcuArchitectureFamily;
        IDeviceMCUContext mcuContext = getMCUContext();
        if (family == null && mcuContext != null)
        {
            family = (String) mcuContext.getProperty("Family");
        }
        // resolve the device descriptors
        List<String> paths = SLSAgentUtils.resolveDeviceDescriptors(debugPart, family,
                mcuContext != null ? mcuContext.getProperties() : null);
        // prep for addition to connect controls
        properties.put("deviceDescriptorPaths", paths);
    }

    /**
     * Clears connection/runtime state
     */
    protected void clearConnectionState()
    {
        // Only connection state is reset; device, debug part, explicit family, properties and
        // session survive for the next connect.
        deviceConnectedFromThisClient = false;
        ownsDebugAdapterConnection = false;
        mcuContextId = null;
        kitContextId = null;
        debugAdapterContextId = null;
        connectionContextId = null;
        transportContextId = null;
        runControlContext = null;
        if (runControlHelper != null)
        {
            runControlHelper.dispose();
            runControlHelper = null;
        }
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#disconnect()
    */
    @Override
    public void disconnect() throws CoreException
    {
        // No MCU id means never connected or already cleared, so there is nothing to undo and the
        // client stays registered with the session.
        if (mcuContextId == null)
            return;

        final IDeviceAgentSession session = getCurrentSession();
        // Not connected from here: just detach from the session without touching the device.
        if (!isConnectedFromThisClient())
        {
            if (session != null)
                session.removeConnectionClient(this);
            return;
        }
        if (session == null)
            throw Activator.reporter.newCoreException("no session established");
        // An inactive session skips the disconnect, and the client is not removed from it.
        if (!session.isActive())
            return;
        // doDisconnect runs on the session executor while this thread waits up to 5 seconds; it
        // returns once the cleanup is queued, not when the adapter disconnect finishes.
        Future<?> future = session.getExecutor().submit(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                doDisconnect(session);
                return null;
            }
        });
        try
        {
            future.get(5, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            throw new CoreException(Status.CANCEL_STATUS);
        }
        catch (ExecutionException e)
        {
            if (e.getCause() instanceof CoreException)
            {
                // A CoreException from doDisconnect is rethrown as is; any other cause is wrapped.
                throw (CoreException) e.getCause();
            }
            throw Activator.reporter.newCoreException(null, e.getCause());
        }
        catch (TimeoutException e)
        {
            // A timeout is reported as cancellation; the finally block still detaches the client.
            throw new CoreException(Status.CANCEL_STATUS);
        }
        finally
        {
            // Runs on every outcome once the work was submitted, including failures and timeouts.
            session.removeConnectionClient(this);
        }
    }

    private void doDisconnect(IDeviceAgentSession session) throws CoreException
    {
        // Pre-disconnect listeners run even if the device has already dropped; in that case
        // nothing else happens and the stored state is kept.
        firePreDisconnect();
        // in case already disconnected
        if (!isConnected())
            return;
        if (ownsDebugAdapterConnection)
        {
            // Contexts are released before the ids are cleared, because setContextsInUse needs
            // them.
            setContextsInUse(false);
            TCFTask<Void> disconnectTask = session.getTaskFactory().createDebugAdapterDisconnectTask(
                    session.getTCFService(IDebugAdapter.class), mcuContextId);
            // The adapter disconnect gets up to 15 seconds; finished() then clears state and
            // notifies disconnected listeners, passing a listener timeout to error().
            TCFTaskCallable<Void> ownerDisconnectCallable = new TCFTaskCallable<Void>(15, TimeUnit.SECONDS, disconnectTask)
            {
                protected void finished()
                {
                    if (runControlHelper != null)
                        runControlHelper.dispose();
                    clearConnectionState();
                    try
                    {
                        fireDisconnected();
                    }
                    catch (CoreException e)
                    {
                        error(e);
                    }
                }
            };
            // Submitted without waiting, so clearing and notification happen after doDisconnect
            // returns.
            session.getExecutor().submit(ownerDisconnectCallable);

        }
        else
        {
            // An attached client never connected the adapter, so it only clears its own state and
            // notifies listeners, logging a listener timeout instead of throwing it.
            Runnable disconnectRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (runControlHelper != null)
                        runControlHelper.dispose();
                    clearConnectionState();
                    try
                    {
                        fireDisconnected();
                    }
                    catch (CoreException e)
                    {
                        Activator.reporter.logError("TCF task failed", e);
                    }
                }
            };
            session.getExecutor().submit(disconnectRunnable);
        }
    }

    protected void firePreDisconnect() throws CoreException
    {
        Completion completion = new Completion();
        DeviceAgentSessionManager manager = (DeviceAgentSessionManager) IDeviceAgentSessionManager.INSTANCE;
        manager.fireDevicePreDisconnect(this, completion);
        try
        {
            completion.await(15, TimeUnit.SECONDS);
        }
        catch (TimeoutException e)
        {
            throw Activator.reporter.newCoreException("Timed out handling pre-disconnect listeners", e);
        }
    }

    protected void fireDisconnected() throws CoreException
    {
        Completion completion = new Completion();
        DeviceAgentSessionManager manager = (DeviceAgentSessionManager) IDeviceAgentSessionManager.INSTANCE;
        manager.fireDeviceDisconnected(this, completion);
        try
        {
            completion.await(15, TimeUnit.SECONDS);
        }
        catch (TimeoutException e)
        {
            throw Activator.reporter.newCoreException("Timed out handling post-disconnect listeners", e);
        }
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#getConnection()
    */
    @Override
    public IConnectionContext getConnection()
    {
        return (IConnectionContext) getContext(connectionContextId);
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#getAdapterId()
    */
    @Override
    public String getAdapterId()
    {
        return debugAdapterContextId;
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#getAdapter()
    */
    @Override
    public IDebugAdapterContext getAdapter()
    {
        return (IDebugAdapterContext) getContext(debugAdapterContextId);
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#getMCUContext()
    */
    @Override
    public IDeviceMCUContext getMCUContext()
    {
        return (IDeviceMCUContext) getContext(mcuContextId);
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#getKitContext()
    */
    @Override
    public IDeviceKitContext getKitContext()
    {
        return (IDeviceKitContext) getContext(kitContextId);
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#getRunControlContext()
    */
    @Override
    public IRunControl.RunControlContext getRunControlContext()
    {
        // Pending events are drained without waiting: a changed event replaces the context, then a
        // removed event clears it, so removal wins when both are pending.
        if (runControlHelper != null && !runControlHelper.hasNoPendingEvents())
        {
            RunControlContextEventInfo info = runControlHelper.awaitContextChanged(0);
            if (info != null)
            {
                runControlContext = info.getRunControlContext();
            }
            info = runControlHelper.awaitContextRemoved(0);
            if (info != null)
            {
                runControlContext = null;
            }
        }
        return runControlContext;
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient#canAutoDisconnect()
    */
    @Override
    public boolean canAutoDisconnect()
    {
        // Only the exact property value "true" enables auto-disconnect; absence or any other value
        // means no.
        return "true".equals(getProperty("autoDisconnect"));
    }

}
