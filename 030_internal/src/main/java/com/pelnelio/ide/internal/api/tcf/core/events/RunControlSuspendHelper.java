package com.pelnelio.ide.internal.api.tcf.core.events;

import com.pelnelio.ide.internal.api.tcf.core.BaseRunControlListener;

import java.util.Map;

import org.eclipse.tcf.services.IRunControl;

public class RunControlSuspendHelper extends TCFEventHelper {

	private BaseRunControlListener suspendListener;
	
	public RunControlSuspendHelper(IRunControl runControl_) {
		super(runControl_);
	}

	@Override
	protected void attachListeners() {
		// No initializer may be given to suspendListener: this runs from the superclass
		// constructor, and an initializer would reset it.
		suspendListener = new BaseRunControlListener() {
			@Override
			public void contextSuspended(String context, String pc, String reason, Map<String, Object> params) {
				RunControlSuspendEventInfo event = new RunControlSuspendEventInfo(context);
				// pc is parsed as a decimal long. A null or non-numeric value leaves pc unset, and
				// the event is still dispatched.
				try {
					event.pc = Long.parseLong(pc);
				} catch (NumberFormatException e) {
					// pc stays at its default value
				}
				event.reason = reason;
				event.params = params;
				dispatchEvent(event);
			}
		};
		((IRunControl)service).addListener(suspendListener);
	}

	@Override
	protected void removeListeners() {
		((IRunControl)service).removeListener(suspendListener);
	}

}
