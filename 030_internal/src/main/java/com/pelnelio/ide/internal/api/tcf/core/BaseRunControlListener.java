/*
 * Implements every RunControlListener callback with an empty body, so a subclass overrides only
 * the events it cares about and all other events are dropped. It holds no state, so an instance
 * needs no setup and nothing here depends on the order in which events arrive.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import java.util.Map;

import org.eclipse.tcf.services.IRunControl;

/**
 * A RunControl listener that ignores every event; subclasses override the events they want.
 */
public class BaseRunControlListener implements IRunControl.RunControlListener {

	@Override
	public void contextAdded(IRunControl.RunControlContext[] contexts) {
	}

	@Override
	public void contextChanged(IRunControl.RunControlContext[] contexts) {
	}

	@Override
	public void contextRemoved(String[] context_ids) {
	}

	@Override
	public void contextSuspended(String context, String pc, String reason, Map<String, Object> params) {
	}

	@Override
	public void contextResumed(String context) {
	}

	@Override
	public void containerSuspended(String context, String pc, String reason, Map<String, Object> params,
			String[] suspended_ids) {
	}

	@Override
	public void containerResumed(String[] context_ids) {
	}

	@Override
	public void contextException(String context, String msg) {
	}
}
