package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * interface available internally on all {@link IModelDescriptor}.
 * <br/><br/>
 * Provides access to the model that backs the model descriptor.
 * 
 */
public interface IModelDescriptorInternal extends IDescriptorInternal {
	
	/**
	 * gets the {@link MDescriptor} model that backs this {@link IModelDescriptor}.
	 */
	MDescriptor getModel();
	
}
