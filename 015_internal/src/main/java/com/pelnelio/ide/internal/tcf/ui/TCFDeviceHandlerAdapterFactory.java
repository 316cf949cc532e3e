/*
 * Supplies the device handler context menu provider for any adaptable object, always returning the
 * one shared provider instance; any other adapter type yields null.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.foundation.device.ui.IDeviceHandlerContextMenuProvider;

import org.eclipse.core.runtime.IAdapterFactory;

public class TCFDeviceHandlerAdapterFactory implements IAdapterFactory
{
	public static final TCFDeviceHandlerContextMenuProvider INSTANCE = new TCFDeviceHandlerContextMenuProvider(); 
	
	public Class[] getAdapterList()
	{
		return new Class[] { IDeviceHandlerContextMenuProvider.class };
	}

	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adapterType == IDeviceHandlerContextMenuProvider.class)
			return TCFDeviceHandlerContextMenuProvider.INSTANCE;
		
		return null;
	}
}
