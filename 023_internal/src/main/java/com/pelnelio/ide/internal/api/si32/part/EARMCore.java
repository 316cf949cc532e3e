/*
 * Lists the ARM cores a part can report; toString returns each core's id text, so CORTEX_M0_PLUS
 * gives "CORTEX_M0+".
 */
package com.pelnelio.ide.internal.api.si32.part;

public enum EARMCore {
	
	CORTEX_M0("CORTEX_M0"),
	CORTEX_M0_PLUS("CORTEX_M0+"),
	CORTEX_M1("CORTEX_M1"),
	CORTEX_M3("CORTEX_M3"),
	CORTEX_M4("CORTEX_M4"), 
	CORTEX_M4F("CORTEX_M4F"), ;

	private String id;
	
	private EARMCore(String theId) {
		this.id = theId;
	}
	
	public String toString() {
		return id;
	}
}
