/*
 * Event record for a run-control context being added, changed or removed, keyed by the context id.
 */
package com.pelnelio.ide.internal.api.tcf.core.events;

import org.eclipse.tcf.services.IRunControl;

public class RunControlContextEventInfo extends TCFEventInfo {
	private IRunControl.RunControlContext runControlContext;
	private String event;
	
	public RunControlContextEventInfo(IRunControl.RunControlContext context, String event) {
		super(context.getID(), event);
		this.runControlContext = context;
		this.event = event;
	}

	/**
	 * Used when only an id is known, as for removals; getRunControlContext then returns null.
	 */
	public RunControlContextEventInfo(String contextId, String event) {
		super(contextId, event);
		this.runControlContext = null;
		this.event = event;
	}
	
	
	
	public IRunControl.RunControlContext getRunControlContext() {
		return runControlContext;
	}

	public String getEvent() {
		return event;
	}

}
