/*
 * Base for service proxies that keeps the channel their commands go out on. It adds helpers that
 * give typed views of decoded reply values; each helper maps null to null and otherwise casts
 * unchecked.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import java.util.Collection;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;

abstract public class BaseProxy implements IService {
	final protected IChannel channel;
	
	public BaseProxy(IChannel channel) {
		this.channel = channel;
	}
	
	protected String[] toStringArray(Object o) {
		if (o==null) return null;
		// A non-Collection value throws ClassCastException here; the elements are copied into a
		// fresh array.
		Collection<String> c = (Collection<String>)o;
		return c.toArray(new String[c.size()]); 
	}

	protected Map<String, String> toStringStringMap(Object o) {
		if (o==null) return null;
		// Returns the same map cast, not a copy, so the element types are not checked until values
		// are read.
		return (Map<String, String>)o;
	}
	
	protected Map<String, Object> toMap(Object o) {
		if (o==null) return null;
		return (Map<String, Object>)o;
	}
}
