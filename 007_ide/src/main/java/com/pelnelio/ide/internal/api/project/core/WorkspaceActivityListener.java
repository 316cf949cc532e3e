/*
 * Flags that at least one resource change event arrived since a caller last cleared the flag.
 */
package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

public class WorkspaceActivityListener implements IResourceChangeListener {

	/**
	 * Volatile so a write from the event thread is seen by a thread polling it.
	 */
	public volatile boolean fired;

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		fired = true;
	}
}
