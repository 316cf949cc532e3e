/*
 * Adapts device agent sessions to the error status interface, handing every matching request the
 * same lazily created UI adapter, so its record of the pending message is shared by all sessions
 * served by this factory.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.core.events.IErrorStatusAdapter;

import org.eclipse.core.runtime.IAdapterFactory;

public class ErrorStatusAdapterFactory implements IAdapterFactory 
{
	private UIErrorStatusAdapter errorStatusAdapter;

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) 
	{
		// Any other object or requested type yields null.
		if(adaptableObject instanceof IDeviceAgentSession && adapterType.equals(IErrorStatusAdapter.class))
		{
			// create the adapter if necessary
			if (errorStatusAdapter == null)
			{
				errorStatusAdapter = new UIErrorStatusAdapter();
			}
			
			return errorStatusAdapter;
		}
		
		return null;
	}
	
	@Override
	public Class[] getAdapterList() 
	{
		return new Class[]{IErrorStatusAdapter.class}; 
	}
}
