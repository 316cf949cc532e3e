/*
 * Client side of the Serial service: openPort and closePort send commands over the channel and
 * decode their replies for the caller's callbacks, while listener storage, event dispatch and
 * context creation build on the base SLS proxy. Incoming "error" events become error reports here,
 * and all other events go to the base class.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerial;
import com.pelnelio.ide.tcf.services.ISerialPortContext;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.core.ErrorReport;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

@SuppressWarnings("unchecked")
public class SerialProxy extends BaseSLSProxy implements ISerial {

	public SerialProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "Serial";
	}

	/**
	 * Narrows the base registration to SerialListener; the listener is kept by the base class and
	 * gets events through doHandleEvent.
	 */
	@Override
	public void addListener(SerialListener listener) {
		super.addListener(listener);
	}

	@Override
	public void removeListener(SerialListener listener) {
		super.removeListener(listener);
	}

	@Override
	protected void doHandleEvent(ISLSService.EventListener listener, String name, Object[] args) {
		// An error event carries one map, which becomes an ErrorReport with an empty message;
		// listeners that are not SerialListener skip it.
		if (name.equals("error")) {
			assert args.length == 1;
			Map<String, Object> map = (Map<String, Object>) args[0];
			if (listener instanceof SerialListener) {
				((SerialListener) listener).error(new ErrorReport("", map));
			}
		} else {
			// Any other event name is handled by the base class.
			super.doHandleEvent(listener, name, args);
		}
	}

	@Override
	public IToken openPort(String context_id, Map<String, Object> properties, final DoneOpenCommand done) {
		return new Command(channel, this, "openPort", new Object[] { context_id, properties }) {
			@Override
			public void done(Exception error, Object[] args) {
				String inputStreamId = null;
				String outputStreamId = null;
				if (error == null) {
					// The reply holds the error status and then the ids of the input and output
					// streams of the opened port; both ids stay null when the channel failed.
					assert args.length == 3;
					error = toError(args[0]);
					inputStreamId = (String)args[1];
					outputStreamId = (String)args[2];
				}
				done.doneOpenCommand(token, error, inputStreamId, outputStreamId);
			}
		}.token;
	}

	@Override
	public IToken closePort(String context_id, final ISLSService.DoneCommand done) {
		return new Command(channel, this, "closePort", new Object[] { context_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	/**
	 * Adds no behaviour to BaseContext; it only marks the context as a serial port.
	 */
	static class SerialPortContext extends BaseContext implements ISerialPortContext {

		public SerialPortContext(Map<String, Object> props) {
			super(props);
		}
	}

	@Override
	public ISLSService.Context createContext(Map<String, Object> props) {
		return new SerialPortContext(props);
	}

}
