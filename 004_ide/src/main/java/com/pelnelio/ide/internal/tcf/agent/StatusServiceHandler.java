/*
 * Subscribes to a session's TCF status service and passes each reported error to the session's
 * IErrorStatusAdapter. started attaches a listener, preDispose detaches it, and disposed clears
 * both fields, so the handler relies on that call order for one session.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionListener;
import com.pelnelio.ide.internal.api.tcf.core.events.IErrorStatusAdapter;
import com.pelnelio.ide.tcf.services.IStatusService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IErrorReport;

/**
 * Handles status service listening for a session.
 */
public class StatusServiceHandler implements IDeviceAgentSessionListener {
	
	private IStatusService statusService;
	private IStatusService.StatusListener statusListener;

	@Override public void started(final IDeviceAgentSession session, ICompletion completion) {
		try {
			statusService = (IStatusService) session.getTCFService("StatusService"); //$NON-NLS-1$
			if (statusService != null) {
				statusListener = new IStatusService.StatusListener() {
					public void error(IErrorReport error) {
						// The adapter is looked up on each error, not cached; if the session gives
						// none, the error is dropped.
						IErrorStatusAdapter adapter = AdapterUtils.getAdapter(session, IErrorStatusAdapter.class);
						if (adapter != null) {
							adapter.handleErrorEvent(error);
						}
					}
				};
				statusService.addListener(statusListener);
			}
		} catch (CoreException e) {
			Activator.reporter.logError("could not attach to StatusService", e); //$NON-NLS-1$
		} finally {
			// Decrementing in finally makes the count drop even when the lookup throws.
			completion.decrement();
		}
		
	}

	@Override public void preDispose(IDeviceAgentSession session, ICompletion completion) {
		// Detaches only if started found a service; otherwise nothing was added.
		if (statusService != null) {
			statusService.removeListener(statusListener);
		}
		completion.decrement();
	}

	@Override public void disposed(IDeviceAgentSession session,	Throwable error) {
		statusService = null;
		statusListener = null;
	}
}
