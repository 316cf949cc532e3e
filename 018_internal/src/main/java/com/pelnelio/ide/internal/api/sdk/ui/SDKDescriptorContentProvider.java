/*
 * Supplies SDK descriptors from an SDK manager input to a JFace viewer as a flat list, optionally
 * leaving out the descriptor whose id is the manager's NONE_SDK_ID. When the viewer's input
 * becomes a manager, inputChanged hooks a registry listener to it, and each registry event
 * schedules a refresh of the viewer on its display thread.
 */
package com.pelnelio.ide.internal.api.sdk.ui;

import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.sdk.core.BaseSDKManagerListener;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SDKDescriptorContentProvider implements ITreeContentProvider {

	protected static final Object[] EMPTY_ARRAY = new Object[0];
	private Viewer viewer;
	private ISDKManagerListener listener;
	/**
	 * When true, getElements filters out the none SDK; the no-argument constructor sets it false.
	 */
	private boolean excludeNoneSDK;

	public SDKDescriptorContentProvider() {
		this(false);
	}
	
	public SDKDescriptorContentProvider(boolean excludeNoneSDK) {
		this.excludeNoneSDK = excludeNoneSDK;
		
		listener = new BaseSDKManagerListener() {
			@Override
			public void registryEventFired(IEvent<ISDKDescriptor> event) {
				// Any change in the SDK registry refreshes the viewer
				doRefresh();
			}
		};
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		// The viewer is stored before the listener moves so that doRefresh and getParent can use
		// it; the listener leaves a manager only when that manager arrives here as the old input.
		this.viewer = viewer;
		if (oldinput instanceof ISDKManager) {
			ISDKManager manager = (ISDKManager) oldinput;
			manager.removeListener(listener);
		}
		if (newinput instanceof ISDKManager) {
			ISDKManager manager = (ISDKManager) newinput;
			manager.addListener(listener);
		}
	}

	protected void doRefresh() {
		if (viewer != null) {
			// asyncExec puts the refresh on the UI thread, since registry events may fire on other
			// threads; the disposed check skips controls closed before the runnable runs.
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						viewer.refresh();						
					}
				}
			});
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ISDKManager) {
			ISDKManager manager = (ISDKManager) inputElement;
			if (excludeNoneSDK) {
				List<ISDKDescriptor> sdks = new ArrayList<ISDKDescriptor>();
				
				for (ISDKDescriptor sdk : manager.getAllDescriptors()) {
					if (!sdk.getId().equals(ISDKManager.NONE_SDK_ID)) {
						sdks.add(sdk);
					}
				}
				
				return sdks.toArray();
			} else {
				return manager.getAllDescriptors();				
			}
		}
		return EMPTY_ARRAY;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof ISDKManager ? getElements(parentElement)
				: EMPTY_ARRAY;
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof ISDKManager ? null : viewer.getInput();
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

}
