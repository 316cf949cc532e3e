/*
 * Proxy for the DebugAdapter service that inherits the configuration and stream commands and adds
 * connect, disconnect, context lookup and child listing. Each command returns its token at once
 * and calls back once with the error status plus any result. Contexts it builds are
 * DebugAdapterContext, which add no accessors beyond the base property lookups.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.IDebugAdapter;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

public class DebugAdapterProxy extends ConfigurableAndStreamableContextServiceProxy implements IDebugAdapter {

	/**
	 * Adds no fields; its type alone marks a context as coming from this service.
	 */
	static public class DebugAdapterContext extends BaseContext implements IDebugAdapterContext {
		public DebugAdapterContext(Map<String, Object> props) {
			super(props);
		}
	}

	public DebugAdapterProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "DebugAdapter";
	}

	@Override
	public ISLSService.Context createContext(Map<String, Object> props) {
		return new DebugAdapterContext(props);
	}

	@Override
	public IToken connect(String serialNumber, Map<String, Object> properties, ISLSService.DoneCommand done) {
		// Sends the serial number and property map as given; the reply carries only the status.
		return new Command(channel, this, "connect", new Object[] { serialNumber, properties }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken disconnect(String context_id, ISLSService.DoneCommand done) {
		return new Command(channel, this, "disconnect", new Object[] { context_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken getContext(String context_id, ISLSService.DoneGetContext done) {
		return new Command(channel, this, "getContext", new Object[] { context_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				// Stays null on a channel error or when the reply holds no context map.
				DebugAdapterContext ctx = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					// The reply map is copied into a new context; a non-Map value throws
					// ClassCastException.
					if (args[1] != null)
						ctx = new DebugAdapterContext(((Map<String,Object>)args[1]));
				}
				done.doneGetContext(token, error, ctx);
			}
		}.token;
	}

	@Override
	public IToken getChildren(String parent_context_id, ISLSService.DoneGetChildren done) {
		return new Command(channel, this, "getChildren", new Object[] { parent_context_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				String[] arr = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					// Children arrive as a list of context IDs, copied into an array; null on
					// error or when the reply list is null.
					arr = toStringArray(args[1]);
				}
				done.doneGetChildren(token, error, arr);
			}
		}.token;
	}

}
