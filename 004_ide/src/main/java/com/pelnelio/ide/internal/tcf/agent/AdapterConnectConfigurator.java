/*
 * Adds debug adapter settings to the connect options during a device connect sequence. For a
 * device connection client whose adapter exists and has properties, it reads the metadata
 * descriptor for the adapter's ID. It then copies four settings into the options map, each only
 * when the descriptor holds a value for it.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataRegistry;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectSequenceAdapter;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;

import java.util.Map;

public class AdapterConnectConfigurator extends DeviceConnectSequenceAdapter {

	@Override
	public void configureOptions(IConnectionClient client,
			Map<String, Object> connectOptions) {
		super.configureOptions(client, connectOptions);
		// Other client kinds keep only the options the superclass set.
		if (!(client instanceof IDeviceConnectionClient)) {
			return;
		}
		
		IDeviceConnectionClient dclient = (IDeviceConnectionClient) client;
		IDebugAdapterContext adapterDevice = dclient.getAdapter();
		if (adapterDevice == null) {
			return;
		}
		
		Map<String, Object> props = adapterDevice.getProperties();
		if (props == null) {
			return;
		}
		
		IDeviceMetadataDescriptor descr = IDeviceMetadataRegistry.INSTANCE.findOrCreateDescriptor(adapterDevice.getID());

		String stringValue = null;
		
		// The String casts mean a non-string value for these keys would throw ClassCastException.
		stringValue = (String) descr.getProperty("jLinkSpeed"); 
		if (stringValue != null) {
			connectOptions.put("jLinkSpeed", stringValue);
		}

		stringValue = (String) descr.getProperty("connectMethod");
		if (stringValue != null) {
			connectOptions.put("connectMethod", stringValue);
		}

		// This setting may be stored as a Boolean or as text. Text maps to true only for "true" in
		// any letter case, so "TRUE" gives true and "yes" gives false. Other types are ignored.
		Object val = descr.getProperty("powerOffAfterDisconnect");
		if (val != null) {
			if (val instanceof Boolean) {
				connectOptions.put("powerOffAfterDisconnect", (Boolean) val);
			} else if (val instanceof String) {
				connectOptions.put("powerOffAfterDisconnect", ((String)val).equalsIgnoreCase("true")); 
			}			
		}
		
		stringValue = (String) descr.getProperty("c2ClockStrobeSpeed");
		if (stringValue != null) {
			connectOptions.put("c2ClockStrobeSpeed", stringValue);
		}
					
	}
	
}
