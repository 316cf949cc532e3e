/*
 * Names the floating-point unit a part can report; toString returns its id text.
 */
package com.pelnelio.ide.internal.api.si32.part;

public enum EFPUIdentifier {
	
	VFP_V4("VFP_V4"), ;
	
	private String id;
	
	private EFPUIdentifier(String theId) {
		this.id = theId;
	}
	
	public String toString() {
		return id;
	}
}
