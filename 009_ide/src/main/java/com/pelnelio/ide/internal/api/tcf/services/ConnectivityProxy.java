/*
 * Proxy for the Connectivity service that turns property maps from the target into two kinds of
 * context. createContext picks the kind from ParentID: top-level entries become transport contexts
 * and all others connection contexts. Both kinds read their extra fields from the shared property
 * map.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IConnectivity;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;

public class ConnectivityProxy extends BaseSLSProxy implements IConnectivity {

	public ConnectivityProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "Connectivity";
	}

	@Override
	public ISLSService.Context createContext(Map<String, Object> props) {
		Object parent = props.get("ParentID");
		// Example: ParentID null, "root" or "" gives a TransportContext; any other value, such as
		// "abc", gives a ConnectionContext.
		if (parent==null || "root".equals(parent) || "".equals(parent)) {
			return new TransportContext(props);
		} else {
			return new ConnectionContext(props);
		}
	}
	
	public static class ConnectionContext extends BaseContext implements IConnectionContext {

		public ConnectionContext(Map<String, Object> props) {
			super(props);
		}

		@Override
		public boolean isLocal() {
			// Only a Boolean true counts; a missing value or the string "true" gives false.
			return Boolean.TRUE.equals(getProperties().get("Local"));
		}

		@Override
		public int getVID() {
			// Casting to Number accepts Integer, Long or Double; a missing value gives 0, and a
			// Double is truncated by intValue.
			Number val = (Number)getProperties().get("VID");
			if (val==null) return 0;
			return val.intValue();
		}

		@Override
		public int getPID() {
			Number val = (Number)getProperties().get("PID");
			if (val==null) return 0;
			return val.intValue();
		}
	}
	
	public static class TransportContext extends BaseContext implements ITransportContext {

		public TransportContext(Map<String, Object> props) {
			super(props);
		}

		@Override
		public boolean isUSB() {
			// Exact, case-sensitive match, so "USB" gives false.
			return "usb".equals(getProperties().get("Type"));
		}
	}

}
