/*
 * Proxy for the DeviceSupport service that inherits the configuration and stream commands and adds
 * reset support. It lists the reset types a context supports and resets a context with one of
 * them. Contexts built here are DeviceContext, which expose Type and Family from the property map.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

public class DeviceSupportProxy extends ConfigurableAndStreamableContextServiceProxy implements IDeviceSupport {

	public DeviceSupportProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "DeviceSupport";
	}

	@Override
	public ISLSService.Context createContext(Map<String, Object> props) {
		return new DeviceContext(props);
	}

	/**
	 * Sends the "getSupportedResetTypes" command; the reply map is passed through the option-type
	 * callback.
	 */
	@Override
	public IToken getSupportedResetType(String contextID, IBaseSLSService.DoneGetOptionType done) {
		return new Command(channel, this, "getSupportedResetTypes", new Object[] { contextID }) {
			@Override
			public void done(Exception error, Object[] args) {
				// Stays null on error; on success it is the reply map cast to String keys and
				// values, not copied.
				Map<String, String> resetTypes = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					resetTypes = toStringStringMap(args[1]);
				}
				done.doneGetOptionType(token, error, resetTypes);
			}
		}.token;
	}

	@Override
	public IToken reset(String contextID, String resetType, ISLSService.DoneCommand done) {
		// resetType is sent as given; the reply carries only the status.
		return new Command(channel, this, "reset", new Object[] { contextID, resetType }) {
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

	/**
	 * Reads its two fields straight from the shared property map; a non-String value throws
	 * ClassCastException.
	 */
	static public class DeviceContext extends BaseContext implements IDeviceContext {

		public DeviceContext(Map<String, Object> props) {
			super(props);
		}

		@Override
		public String getType() {
			return (String)props.get("Type");
		}

		@Override
		public String getFamily() {
			return (String)props.get("Family");
		}
	}
}
