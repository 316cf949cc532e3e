/*
 * Gives every connect-sequence callback a default that does nothing beyond releasing the
 * completion it is handed, so listeners can extend it and override only the steps they care about.
 * Each callback that receives a completion calls decrement on it once; the connecting client waits
 * on that completion for up to 15 seconds, so an override that drops the call leaves that client
 * to run into its timeout. Connect failures are also logged with the client's label, and connect
 * options pass through untouched.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.util.Map;

/**
 * Adapter for {@link IDeviceConnectSequenceListener}.
 *
 */
public class DeviceConnectSequenceAdapter implements IDeviceConnectSequenceListener
{
    /*
    * (non-Javadoc)
    * @see
    * com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener#configureOptions(com.pelnelio.ide.internal.api.tcf
    * .agent.connection.IConnectionClient, java.util.Map)
    */
    @Override
    public void configureOptions(IConnectionClient client, Map<String, Object> connectOptions)
    {
        // ignore
    }

    /*
    * (non-Javadoc)
    * @see
    * com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener#connected(com.pelnelio.ide.internal.api.tcf.agent.
    * connection.IConnectionClient,
    * com.pelnelio.ide.internal.api.tcf.agent.ICompletion)
    */
    @Override
    public void connected(IConnectionClient client, ICompletion completion)
    {
        // ignore
        completion.decrement();
    }

    /*
    * (non-Javadoc)
    * @see
    * com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener#connectFailed(com.pelnelio.ide.internal.api.tcf.
    * agent.
    * connection.IConnectionClient, java.lang.Throwable, com.pelnelio.ide.internal.api.tcf.agent.ICompletion)
    */
    @Override
    public void connectFailed(IConnectionClient client, Throwable throwable, ICompletion completion)
    {
        // The throwable can be a CoreException, an InterruptedException, an ExecutionException or
        // another exception, depending on where the client's connect attempt failed.
        Activator.reporter.logError("Failed to connect to " + client.getLabel(), throwable);
        // Decremented after logging, so the client's wait only ends once the failure has been
        // recorded.
        completion.decrement();
    }

    /*
    * (non-Javadoc)
    * @see
    * com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener#preDisconnect(com.pelnelio.ide.internal.api.tcf.
    * agent.connection.IConnectionClient, com.pelnelio.ide.internal.api.tcf.agent.ICompletion)
    */
    @Override
    public void preDisconnect(IConnectionClient client, ICompletion completion)
    {
        // ignore
        completion.decrement();
    }

    /*
    * (non-Javadoc)
    * @see
    * com.pelnelio.ide.internal.api.tcf.agent.IDeviceConnectSequenceListener#disconnected(com.pelnelio.ide.internal.api.tcf.agent
    * .connection.IConnectionClient, com.pelnelio.ide.internal.api.tcf.agent.ICompletion)
    */
    @Override
    public void disconnected(IConnectionClient client, ICompletion completion)
    {
        // ignore
        completion.decrement();
    }
}
