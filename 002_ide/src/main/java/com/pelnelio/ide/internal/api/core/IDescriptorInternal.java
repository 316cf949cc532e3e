package com.pelnelio.ide.internal.api.core;

import java.net.URI;

/**
 * interface available internally on all {@link IDescriptor}.
 */
public interface IDescriptorInternal {
	
	/**
	 * gets the property scope for this descriptor. 
	 * this may be null (if this descriptor applies globally)
	 */
	String getPropertyScope();
	
	/**
	 * sets the property scope for this descriptor.
	 * this may be null (if this descriptor applies globally)
	 */
	void setPropertyScope(String scope);
	
	/**
	 * gets the base uri for this descriptor.
	 * may return null.
	 */
	URI getBaseURI();
	
	/**
	 * sets the base uri for this descriptor. may be null.
	 */
	void setBaseURI(URI baseURI);
	
	/**
	 * returns the plugin id of the plugin that provided this descriptor. 
	 * may return null if unknown.
	 */
	String getProvidingBundleId();
	
	/**
	 * sets the plugin id of the plugin that provided this descriptor.
	 * plugins may call this. may be null if unknown.
	 */
	void setProvidingBundleId(String bundleId);

}
