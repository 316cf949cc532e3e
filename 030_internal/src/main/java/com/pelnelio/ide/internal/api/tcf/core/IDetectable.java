/*
 * Common contract for anything detected over TCF and backed by a foundation device: a string id
 * with equals and hashCode redeclared, a memento snapshot, a label, its contexts, and pairwise
 * comparison through equalProperties and improvesOn.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;

/**
 * Interface definition for detectable
 */
public @ScriptReferenced interface IDetectable {
	public String getId();
	public com.pelnelio.foundation.device.IDevice getDevice();
	public IDetectableMemento getMemento();
	public String getLabel();
	public boolean equals(Object obj);
	public boolean equalProperties(IDetectable other);
    boolean improvesOn(IDetectable other);
	public int hashCode();
    public ISLSService.Context[] getContexts();

    public ITransportContext getTransport();
    
    public IConnectionContext getConnection();

}
