/*
 * Contract for contributions that add children, parents and table labels to the SDK management
 * tree, ordered and disposable.
 */
package com.pelnelio.ide.internal.api.sdk.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;

public interface ISDKManagementUIDecorator {
	public Object[] getChildren(Object parentElement);

	public Object getParent(Object element);

	public ITableLabelProvider getLabelProvider(Object element);

	public int getOrder();
	
	public void dispose();
}
