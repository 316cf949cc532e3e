/*
 * Event record that keeps the added or changed SLS context alongside its id and event name.
 */
package com.pelnelio.ide.internal.api.tcf.core.events;

import com.pelnelio.ide.tcf.services.ISLSService;

public class SLSEventInfo extends TCFEventInfo {
	private ISLSService.Context ctx;
	
	public SLSEventInfo(ISLSService.Context context, String event) {
		super(context.getID(), event);
		this.ctx = context;
	}

	
	
	public ISLSService.Context getContext() {
		return ctx;
	}



	
	

}
