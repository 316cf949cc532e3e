/*
 * Subscribes to an ISLSService and turns each added, changed or removed context into its own
 * queued event through the base helper's dispatchEvent.
 */
package com.pelnelio.ide.internal.api.tcf.core.events;

import com.pelnelio.ide.tcf.services.ISLSService;

public class SLSContextEventHelper extends TCFEventHelper {

	/**
	 * Kept so removeListeners can unregister the same instance.
	 */
	ISLSService.EventListener listener;
	
	public SLSContextEventHelper(ISLSService service) {
		super(service);
	}

	@Override
	protected void attachListeners() {
		listener = new ISLSService.EventListener() {
			public void contextRemoved(String[] contextIds) {
				for (String contextId : contextIds) {
					// Removals carry only ids, so a plain TCFEventInfo is queued instead of an
					// SLSEventInfo holding the context.
					dispatchEvent(new TCFEventInfo(contextId, "contextRemoved"));
				}
			}
			public void contextChanged(ISLSService.Context[] contexts) {
				for (ISLSService.Context ctx : contexts) {
					dispatchEvent(new SLSEventInfo(ctx, "contextChanged"));
				}
			}
			public void contextAdded(ISLSService.Context[] contexts) {
				for (ISLSService.Context ctx : contexts) {
					dispatchEvent(new SLSEventInfo(ctx, "contextAdded"));
				}
			}
		};
		((ISLSService)service).addListener(listener);
	}

	@Override
	protected void removeListeners() {
		((ISLSService)service).removeListener(listener);
	}

}
