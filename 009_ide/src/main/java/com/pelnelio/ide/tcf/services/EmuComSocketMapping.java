/*
 * Immutable value tying one EmuCom channel to a socket port, with an absolute flag and a protocol.
 */
package com.pelnelio.ide.tcf.services;

public class EmuComSocketMapping {
	private final int channel;
	private final int port;
	private final boolean isAbsolute;
	private final EmuComProtocol protocol;
	
	public EmuComSocketMapping(int emuComChannel, boolean isAbsolute, int port, EmuComProtocol protocol) {
		this.channel = emuComChannel;
		this.isAbsolute = isAbsolute;
		this.port = port;
		this.protocol = protocol;
	}

	public int emuComChannel() {
		return channel;
	}
	
	public int port() {
		return port;
	}

	public boolean isAbsolute() {
		return isAbsolute;
	}
	
	public EmuComProtocol protocol(){
		return protocol;
	}
	
	@Override
	public String toString() {
		// The protocol must be non-null here, because name() is called on it.
		return "EmuCom socket mapping: "+channel+" => "+port+ "(abs: "+isAbsolute + ", protocol: "+protocol.name();
	}
}
