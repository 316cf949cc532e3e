/*
 * Session listener whose started and preDispose callbacks only call decrement on the completion
 * they receive, and whose disposed callback does nothing.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

public class DeviceAgentSessionAdapter implements IDeviceAgentSessionListener {

    public void started(IDeviceAgentSession session, ICompletion completion) {
        completion.decrement();
    }

    public void preDispose(IDeviceAgentSession session, ICompletion completion) {
        completion.decrement();
    }

    public void disposed(IDeviceAgentSession session, Throwable error) {
    }

}
