/*
 * Proxy for the Detection service, which reads, writes and refreshes the device tree on the
 * target. readDeviceTree turns each returned property map into a typed context by asking the
 * remote service named in its "Service" property, on the same channel, to build it. When no
 * service or context results, it falls back to a BaseContext and logs the gap. writeDeviceTree
 * goes the other way, sending each context's property map.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.internal.tcf.services.Activator;
import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

public class DetectionProxy extends BaseProxy implements IDetection {

	public DetectionProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "Detection";
	}

	@Override
	public IToken readDeviceTree(IDetection.DoneReadDeviceTree done) {
		return new Command(channel, this, "readDeviceTree", new Object[] {  }) {
			@Override
			public void done(Exception error, Object[] args) {
				ISLSService.Context[] contexts = null;
				if (error == null) {
					// The reply holds two values: the status and the list of context property
					// maps.
					assert (args.length == 2);
					error = toError(args[0]);
					contexts = toContextArray(args[1]);
				}
				done.doneReadDeviceTree(token, error, contexts);
			}
		}.token;
	}

	protected ISLSService.Context[] toContextArray(Object o) {
		// A non-Collection value throws ClassCastException; a null reply list gives an empty
		// array, not null.
		Collection<Map<String,Object>> c = (Collection<Map<String, Object>>)o; 
		if (c==null) {
			return new ISLSService.Context[0];
		} else {
			int n = 0;
			ISLSService.Context[] ctxs = new ISLSService.Context[c.size()];
			Iterator<Map<String,Object>> i = c.iterator();
			while (i.hasNext()) {
				Map<String,Object> props = i.next();
				String serviceName = (String)props.get("Service");
				
				ISLSService.Context ctx = null;
				// getRemoteService returns null when the channel has no service of that name; a
				// service of another type throws ClassCastException.
				ISLSService service = (ISLSService)channel.getRemoteService(serviceName);
				if (service!=null) {
					ctx = service.createContext(props);
				}
				// Also reached when the service's createContext returns null, so every slot of the
				// array is filled.
				if (ctx==null) {
					// fallback
					ctx = new BaseContext(props);
					Activator.reporter.logError("context creation not handled for service '"+serviceName+"'");
				}
				ctxs[n++] = ctx;
			}
			return ctxs;
		}
	}
	

	@Override
	public IToken writeDeviceTree(boolean sendEvents, boolean reset, ISLSService.Context[] contexts, IBaseSLSService.DoneCommand done) {
		// contexts must not be null; each property map is collected as is, not copied, before the
		// command is built.
		Map<String,Object>[] props = new Map[contexts.length];
		for (int i = 0; i<contexts.length; i++)
			props[i] = contexts[i].getProperties();
		
		return new Command(channel, this, "writeDeviceTree", new Object[] { sendEvents, reset, props }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}
	
	@Override
	public IToken refreshDeviceTree(String contextId, IDetection.Depth depth, boolean force, boolean forceSendEvents, IBaseSLSService.DoneCommand done) {
		// depth is sent as its getValue() form, alongside the context ID and the two flags.
		return new Command(channel, this, "refreshDeviceTree", new Object[] { contextId, depth.getValue(), force, forceSendEvents }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

}
