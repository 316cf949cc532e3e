/*
 * Holds EmuCom channel-to-socket mappings in the order they were added, answers port lookups by
 * channel, and renders the whole set as text.
 */
package com.pelnelio.ide.tcf.services;

import java.util.ArrayList;
import java.util.List;

public class EmuComSocketConfiguration {
	private List<EmuComSocketMapping> mappings;
	
	public EmuComSocketConfiguration(){
		mappings = new ArrayList<EmuComSocketMapping>();
	}

	public void addMapping(int emuComChannel, boolean absEmuComChannel, int port, EmuComProtocol protocol){
		mappings.add(new EmuComSocketMapping(emuComChannel, absEmuComChannel,port,protocol));
	}
	
	/**
	 * This is a linear scan that returns the port of the first mapping for the channel, so a later
	 * duplicate is never seen. It returns -1 when nothing matches, including when the
	 * configuration is empty.
	 */
	public int getPort(int emuComChannel) {
		for (EmuComSocketMapping m : mappings) {
			if( m.emuComChannel() == emuComChannel)
				return m.port();
		}
		return -1;
	}
		
	/**
	 * Returns a fresh array each call, so changing the array does not change this configuration's
	 * list.
	 */
	public EmuComSocketMapping[] mappings() {
		return mappings.toArray( new EmuComSocketMapping[0] );
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("EmuCom socket config {\n");
		for (EmuComSocketMapping m : mappings) {
			builder.append(m.toString() + "\n");
		}
		builder.append("}\n");

		return builder.toString();
	}

}
