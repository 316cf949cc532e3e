/*
 * Callback interface that receives a new IStatus whenever it changes.
 */
package com.pelnelio.ide.internal.api.project.ui;

import org.eclipse.core.runtime.IStatus;

public interface IStatusListener {
	public void statusChanged(IStatus newStatus);
}
