/*
 * Base event record pairing a context id with an event name, printed as "event: context".
 */
package com.pelnelio.ide.internal.api.tcf.core.events;

public class TCFEventInfo {

	public String context;
	public String event;
	
	public TCFEventInfo(String context, String event) {
		this.context = context;
		this.event = event;
	}
	
	@Override
	public String toString() {
		return event + ": " + context;
	}
}
