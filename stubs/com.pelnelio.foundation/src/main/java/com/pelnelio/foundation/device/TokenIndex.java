// Part of the device manager library stand-in (com.pelnelio.foundation): finds a token by its id, so saved
// values can be given back to their tokens. Knows the library's own tokens and every token ever set.
package com.pelnelio.foundation.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.pelnelio.foundation.device.properties.AdapterDeviceTokens;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.SerialDeviceTokens;
import com.pelnelio.foundation.device.properties.TcpipDeviceTokens;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.foundation.device.settings.CoreDeviceLocatorTokens;

final class TokenIndex {

	private static final Map<String, IDeviceToken> TOKENS = new ConcurrentHashMap<String, IDeviceToken>();

	static {
		for (Class<?> c : new Class<?>[] { CoreDeviceTokens.class, HardwareDeviceTokens.class, UsbDeviceTokens.class,
				TcpipDeviceTokens.class, SerialDeviceTokens.class, AdapterDeviceTokens.class,
				CoreDeviceLocatorTokens.class }) {
			registerAll(c);
		}
	}

	private TokenIndex() {
	}

	static void register(IDeviceToken token) {
		TOKENS.putIfAbsent(token.id(), token);
	}

	/** Registers the IDeviceToken constants of an enum class; returns them. */
	static IDeviceToken[] registerAll(Class<?> tokenClass) {
		Object[] constants = tokenClass.getEnumConstants();
		if (constants == null) {
			return new IDeviceToken[0];
		}
		IDeviceToken[] tokens = new IDeviceToken[constants.length];
		for (int i = 0; i < constants.length; i++) {
			tokens[i] = (IDeviceToken) constants[i];
			register(tokens[i]);
		}
		return tokens;
	}

	static IDeviceToken find(String id) {
		return TOKENS.get(id);
	}
}
