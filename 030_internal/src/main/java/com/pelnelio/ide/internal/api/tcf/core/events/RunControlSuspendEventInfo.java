/*
 * Event record for a suspended context, tagged contextSuspended by its constructor, with public
 * fields for program counter, reason and parameters.
 */
package com.pelnelio.ide.internal.api.tcf.core.events;

import java.util.Map;

public class RunControlSuspendEventInfo extends TCFEventInfo {

	public static final String CONTEXT_SUSPENDED = "contextSuspended";
	public long pc;
	public String reason;
	public Map<String, Object> params;

	public RunControlSuspendEventInfo(String context) {
		super(context, CONTEXT_SUSPENDED);
	}

	@Override
	public String toString() {
		return super.toString() + " @" + pc + " reason: " + reason;
	}

}
