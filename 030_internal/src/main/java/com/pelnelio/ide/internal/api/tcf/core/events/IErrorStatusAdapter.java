/*
 * Callback for receiving TCF error reports as events.
 */
package com.pelnelio.ide.internal.api.tcf.core.events;

import org.eclipse.tcf.protocol.IErrorReport;

public interface IErrorStatusAdapter {

	public abstract void handleErrorEvent(IErrorReport report);
}
