package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A thread-safe list of listeners. Iteration and firing work on a snapshot, so listeners may be
 * added or removed while an event is delivered. While suppressed, events passed to
 * {@link #fireOrQueue(IFire)} are queued and delivered in order once suppression is lifted.
 */
public class ListenerList<T> implements Iterable<T> {

	/**
	 * Delivers one event to one listener.
	 */
	public interface IFire<T> {
		void fire(T listener);
	}

	private final List<T> listeners = new ArrayList<T>();
	private final List<IFire<T>> queued = new ArrayList<IFire<T>>();
	private boolean suppressed;

	/**
	 * Adds the listener unless the very same one is already there.
	 */
	public synchronized void add(T listener) {
		for (T l : listeners) {
			if (l == listener) {
				return;
			}
		}
		listeners.add(listener);
	}

	public synchronized void remove(T listener) {
		for (Iterator<T> iter = listeners.iterator(); iter.hasNext();) {
			if (iter.next() == listener) {
				iter.remove();
				return;
			}
		}
	}

	public synchronized void clear() {
		listeners.clear();
		queued.clear();
	}

	public synchronized boolean isEmpty() {
		return listeners.isEmpty();
	}

	public synchronized Object[] toArray() {
		return listeners.toArray();
	}

	/**
	 * Removes all listeners and returns them.
	 */
	public synchronized Object[] getAndClear() {
		Object[] result = listeners.toArray();
		listeners.clear();
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> iterator() {
		return (Iterator<T>) Arrays.asList(toArray()).iterator();
	}

	/**
	 * Delivers the event to every listener in the order they were added.
	 */
	@SuppressWarnings("unchecked")
	public void fire(IFire<T> event) {
		for (Object listener : toArray()) {
			fireOne(event, (T) listener);
		}
	}

	/**
	 * Delivers the event to every listener, the last added first.
	 */
	@SuppressWarnings("unchecked")
	public void fireReverse(IFire<T> event) {
		Object[] array = toArray();
		for (int i = array.length - 1; i >= 0; i--) {
			fireOne(event, (T) array[i]);
		}
	}

	/**
	 * Delivers the event now, or queues it while the list is suppressed.
	 */
	public void fireOrQueue(IFire<T> event) {
		synchronized (this) {
			if (suppressed) {
				queued.add(event);
				return;
			}
		}
		fire(event);
	}

	/**
	 * Sets whether events are queued; lifting suppression delivers the queued events.
	 *
	 * @return the previous setting
	 */
	public boolean setSuppressed(boolean suppressed) {
		boolean wasSuppressed;
		List<IFire<T>> toFire = null;
		synchronized (this) {
			wasSuppressed = this.suppressed;
			this.suppressed = suppressed;
			if (!suppressed && !queued.isEmpty()) {
				toFire = new ArrayList<IFire<T>>(queued);
				queued.clear();
			}
		}
		if (toFire != null) {
			for (IFire<T> event : toFire) {
				fire(event);
			}
		}
		return wasSuppressed;
	}

	private void fireOne(IFire<T> event, T listener) {
		try {
			event.fire(listener);
		} catch (RuntimeException | LinkageError e) {
			// one failing listener does not keep the event from the others
			Activator.reporter.logError("listener " + listener + " failed", e);
		}
	}
}
