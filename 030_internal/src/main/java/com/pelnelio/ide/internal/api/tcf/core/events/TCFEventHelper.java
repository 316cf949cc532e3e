package com.pelnelio.ide.internal.api.tcf.core.events;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.tcf.core.Activator;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.Protocol;

/**
 * Base for helpers that subscribe to a TCF service on the dispatch thread and queue its events for
 * other threads to await.
 */
public abstract class TCFEventHelper {

	/**
	 * Queue of events.
	 */
	private Queue<TCFEventInfo> eventInfos = new LinkedList<TCFEventInfo>();
	
	protected IService service;
	private Object waitLock = new Object(); 
	private boolean[] caught = new boolean[1];

	
	public TCFEventHelper(IService service_) {
		if (service_ == null) {
			throw new IllegalArgumentException();
		}
		this.service = service_;
		// Listeners attach on the TCF dispatch thread before any subclass constructor body runs,
		// and the constructor blocks until that is done.
		Protocol.invokeAndWait(new Runnable() {
			
			@Override
			public void run() {
				attachListeners();
			}
		});
	}

	protected abstract void attachListeners();
	
	protected void dispatchEvent(TCFEventInfo event) {
		synchronized (waitLock) {
			// Tells a waiter woken from wait() that at least one event arrived since it last
			// checked.
			caught[0] = true;
			eventInfos .add(event);
			waitLock.notifyAll();
		}
	}
	
	protected abstract void removeListeners();
	
	/**
	 * Wait for a matching event.
	 * 
	 * @param matcher
	 *            The filter to apply to find desired event. null : accept any
	 *            event received first.
	 * @param ms
	 *            The max time (in ms) to wait for the given event; at least
	 *            1 ms is waited when no matching event is queued.
	 * @return The event info that passed through the filter. null : indicates
	 *         that the event was not found in time or the wait was interrupted.
	 */
	public TCFEventInfo await(ITypedFilter<TCFEventInfo> matcher, int ms) {
		synchronized (waitLock) {
			long timeout = System.currentTimeMillis() + ms;
			while (true) {
				// The oldest match wins. The remove inside the loop is safe only because the
				// method returns at once.
				for (TCFEventInfo info : eventInfos) {
					if (matcher == null || matcher.accept(info)) {
						eventInfos.remove(info);
						return info;
					}
				}
				try {
					// Clamped to at least 1 ms, because wait(0) would block until notified. Once
					// past the deadline each wait lasts 1 ms.
					waitLock.wait(Math.max(1, timeout - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return null;
				}
				// Only a wait with no new event ends the loop. Example: ms=100 with a non-matching
				// event at 50 ms rescans, then waits the remaining 50 ms.
				if (!caught[0]) {
					// Let us report all unexpected events we got.
					for (TCFEventInfo info : eventInfos) {
						Activator.reporter.logWarning("got unexpected event: " + info);
					}
					return null;
				}
				caught[0] = false;
			}
		}
	}

	/**
	 * @return true if there are no pending events.
	 */
	public boolean hasNoPendingEvents() {
		synchronized (waitLock) {
			return eventInfos.isEmpty() ;
		}
	}

	/**
	 * Dispose this event helper.
	 */
	public void dispose() {
		// Removal is queued on the dispatch thread, so events may still be queued after dispose
		// returns.
		Protocol.invokeLater(new Runnable() {

			@Override
			public void run() {
				removeListeners();
			}
		});
	}

	/**
	 * Drops all queued events. A waiting caller is not woken.
	 */
	public void flush() {
		synchronized (waitLock) {
			eventInfos.clear();
		}
	}
}
