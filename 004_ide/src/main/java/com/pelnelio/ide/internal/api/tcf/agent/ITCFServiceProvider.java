/*
 * Typed lookup of a TCF service by class, limited to IService subtypes.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IService;

public interface ITCFServiceProvider {

	<T extends IService> T getService(Class<T> cl) throws CoreException;
	
}
