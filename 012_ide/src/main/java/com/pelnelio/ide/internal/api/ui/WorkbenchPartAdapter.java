/*
 * Tracks one workbench part, matched by id, and tells a listener when it becomes visible or
 * hidden. The firedVisible flag stops repeated visible calls while the part stays shown. Closing
 * or deactivating the part only clears the flag, so the next activation, bring-to-top or visible
 * event fires again. With the no-argument constructor, partId and listener stay null and every
 * callback does nothing.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

public class WorkbenchPartAdapter implements IPartListener2 {

	private String partId;
	private PartVisibilityListener listener;
	private boolean firedVisible;
	
	public WorkbenchPartAdapter() {}

	public WorkbenchPartAdapter(String partId, PartVisibilityListener listener) {
		this.partId = partId;
		this.listener = listener;
	}

	public void partActivated(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			if (!firedVisible){
				firedVisible = true;
				listener.partVisible(true);
			}
		}
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			if (!firedVisible){
				firedVisible = true;
				listener.partVisible(true);
			}			
		}
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			firedVisible = false;
		}
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			firedVisible = false;
		}
	}

	/**
	 * Unlike the other visible events, opening fires whatever the flag holds.
	 */
	public void partOpened(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			firedVisible = true;
			listener.partVisible(true);
		}
	}

	/**
	 * This is the only event that reports false to the listener.
	 */
	public void partHidden(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			firedVisible = false;
			listener.partVisible(false);
		}
	}

	public void partVisible(IWorkbenchPartReference partRef) {
		if (partId != null && listener != null && partRef.getId().equals(partId)){
			if (!firedVisible){
				firedVisible = true;
				listener.partVisible(true);
			}			
		}
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {

	}
	
	public static interface PartVisibilityListener {
		
		public void partVisible(boolean visible);
		
	}

}
