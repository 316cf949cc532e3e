/*
 * Listen-only client of the StatusService: each added listener is wrapped in a channel event
 * listener that parses event data as JSON and passes "error" events on as error reports. The
 * wrapper map lets removeListener find and unregister the channel listener that belongs to a given
 * status listener.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.IStatusService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.core.ErrorReport;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.JSON;

@SuppressWarnings("unchecked")
public class StatusServiceProxy implements IStatusService {

	private IChannel channel;

	/**
	 * Keyed by the caller's listener; adding the same listener twice replaces the entry, so only
	 * the latest wrapper can later be removed.
	 */
	private final Map<StatusListener, IChannel.IEventListener> listeners = new HashMap<>();

	public StatusServiceProxy(IChannel channel) {
		this.channel = channel;
	}

	@Override
	public String getName() {
		return "StatusService";
	}

	@Override
	public void addListener(final StatusListener listener) {
		IChannel.IEventListener l = new IChannel.IEventListener() {
			@Override
			public void event(String name, byte[] data) {
				try {
					Object[] args = JSON.parseSequence(data);
					doHandleEvent(listener, name, args);
				} catch (Throwable x) {
					channel.terminate(x);
				}
			}
		};
		channel.addEventListener(this, l);
		listeners.put(listener, l);
	}

	@Override
	public void removeListener(StatusListener listener) {
		IChannel.IEventListener l = listeners.remove(listener);
		// Removing a listener that was never added does nothing.
		if (l != null) channel.removeEventListener(this, l);
	}

	protected void doHandleEvent(StatusListener listener, String name, Object[] args) {
		// Events with other names are ignored.
		if (name.equals("error")) {
			assert args.length == 1;
			Map<String, Object> map = (Map<String, Object>) args[0];
			listener.error(new ErrorReport("", map));
		}
	}
}
