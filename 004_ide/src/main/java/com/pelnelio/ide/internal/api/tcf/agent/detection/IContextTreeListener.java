package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.tcf.services.ISLSService;

public interface IContextTreeListener {
	
	/**
	 * Invoked when the whole context tree has been cleared, but before the
	 * associated agents have been removed (so context cleanup can 
	 * be performed).
	 * <p>
	 * Use this notification to remove listeners as there will be no more
	 * callbacks after a clear.
	 * 
	 * @param tree
	 */
	public void contextTreeCleared(IContextTree tree);
	
	/**
	 * The three arrays list the contexts added, changed and removed in one notification.
	 */
	public void contextTreeChanged(IContextTree tree, ISLSService.Context[] added, ISLSService.Context[] changed, ISLSService.Context[] removed);
	
}
