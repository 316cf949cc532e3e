package com.pelnelio.ide.internal.api.tcf.core.events;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.tcf.core.BaseRunControlListener;

import org.eclipse.tcf.services.IRunControl;

/**
 * Turns run-control context events into queued infos, one per context, for the await methods
 * below.
 */
public class RunControlContextEventHelper extends TCFEventHelper {

	private IRunControl.RunControlListener listener;
	/**
	 * These names are stored in each dispatched info and tested by the filters below, so both
	 * sides must use the same constants.
	 */
	private static final String CONTEXT_ADDED = "contextAdded";
	private static final String CONTEXT_REMOVED = "contextRemoved";
	private static final String CONTEXT_CHANGED = "contextChanged";
	
	public RunControlContextEventHelper(IRunControl service_) {
		super(service_);
	}


	@Override
	protected void removeListeners() {
		((IRunControl)service).removeListener(listener);
	}
	
	@Override
	protected void attachListeners() {
		// This runs from the superclass constructor, before this class's field initializers.
		// listener must keep no initializer, or that initializer would overwrite this assignment.
		listener = new BaseRunControlListener() {
			@Override
			public void contextAdded(IRunControl.RunControlContext[] contexts) {
				for (IRunControl.RunControlContext context : contexts) {
					RunControlContextEventInfo event = new RunControlContextEventInfo(context, CONTEXT_ADDED);
					dispatchEvent(event);
				}
			}

			@Override
			public void contextRemoved(String[] context_ids) {
				for (String context_id : context_ids) {
					// Removal events carry only the id, so getRunControlContext() returns null for
					// them.
					RunControlContextEventInfo event = new RunControlContextEventInfo(context_id, CONTEXT_REMOVED);
					dispatchEvent(event);
				}				
			}

			@Override
			public void contextChanged(IRunControl.RunControlContext[] contexts) {
				for (IRunControl.RunControlContext context : contexts) {
					RunControlContextEventInfo event = new RunControlContextEventInfo(context, CONTEXT_CHANGED);
					dispatchEvent(event);
				}
			}
		};
		((IRunControl)service).addListener(listener);
	}
	
	
	/**
	 * Wait for a context added event.
	 * 
	 * @param ms
	 *            The max time (in ms) to wait for the given event.
	 * @return The event info of the event. null : indicates
	 *         that the event was not found in time or the wait was interrupted.
	 */
	public RunControlContextEventInfo awaitContextAdded(int ms) {
		// Takes the oldest queued added-event. Other queued events stay for later calls. Returns
		// null on timeout or interrupt.
		return (RunControlContextEventInfo) await(new ITypedFilter<TCFEventInfo>() {
			@Override
			public boolean accept(TCFEventInfo object) {
				if  (	(object instanceof RunControlContextEventInfo) 
						&&
						((RunControlContextEventInfo) object).getEvent().equals(CONTEXT_ADDED)
					) {
					return true;
				}
				return false;
			}
		}, ms);
	}

	
	/**
	 * Wait for a context remove event.
	 * 
	 * @param ms
	 *            The max time (in ms) to wait for the given event.
	 * @return The event info of the event. null : indicates
	 *         that the event was not found in time or the wait was interrupted.
	 */
	public RunControlContextEventInfo awaitContextRemoved(int ms) {
		// Same as awaitContextAdded, but for removals, whose info has no context object.
		return (RunControlContextEventInfo) await(new ITypedFilter<TCFEventInfo>() {
			@Override
			public boolean accept(TCFEventInfo object) {
				if  (	(object instanceof RunControlContextEventInfo) 
						&&
						((RunControlContextEventInfo) object).getEvent().equals(CONTEXT_REMOVED)
					) {
					return true;
				}
				return false;
			}
		}, ms);
	}

	
	/**
	 * Wait for a context changed event.
	 * 
	 * @param ms
	 *            The max time (in ms) to wait for the given event.
	 * @return The event info of the event. null : indicates
	 *         that the event was not found in time or the wait was interrupted.
	 */
	public RunControlContextEventInfo awaitContextChanged(int ms) {
		// Same as awaitContextAdded, but for change events.
		return (RunControlContextEventInfo) await(new ITypedFilter<TCFEventInfo>() {
			@Override
			public boolean accept(TCFEventInfo object) {
				if  (	(object instanceof RunControlContextEventInfo) 
						&&
						((RunControlContextEventInfo) object).getEvent().equals(CONTEXT_CHANGED)
					) {
					return true;
				}
				return false;
			}
		}, ms);
	}
	
	
	
	
}
