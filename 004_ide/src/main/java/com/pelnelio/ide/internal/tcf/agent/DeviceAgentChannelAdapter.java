/*
 * Default channel listener: started and stopping each decrement the given completion once,
 * counting that step as done, while stopped and died do nothing. Subclasses override only what
 * they need.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentChannelListener;

import org.eclipse.tcf.protocol.IChannel;

public class DeviceAgentChannelAdapter implements IDeviceAgentChannelListener {

	@Override
	public void started(IChannel channel, ICompletion completion) {
		completion.decrement();
	}

	@Override
	public void stopping(ICompletion completion) {
		completion.decrement();
	}

	@Override
	public void stopped() {
	}

	@Override
	public void died(IChannel channel, Throwable error) {
	}

}
